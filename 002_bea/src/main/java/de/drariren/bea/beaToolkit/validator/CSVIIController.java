package de.drariren.bea.beaToolkit.validator;

import de.dalrefen.vii.VIIController;
import de.dalrefen.vii.doctype.ContentAttachingController;
import de.dalrefen.vii.doctype.InnerStructureController;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.cades.CAdESController;
import de.dalrefen.vii.doctype.cms.CMSController;
import de.dalrefen.vii.doctype.x509.X509Controller;
import de.dalrefen.vii.doctype.xades.XAdESController;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Answers the VII validation callbacks with fixed values. Every certificate is validated, every
 * attachment is processed, and no separate content files are offered.
 */
public class CSVIIController implements VIIController, InnerStructureController, ContentAttachingController,
      CAdESController, XAdESController, X509Controller, CMSController
{

  @Override
  public boolean isValidationDesired(VIICertEntry pEntry)
  {
    // no restrictions here -> get all known validation information
    return true;
  }

  @Override
  public Date getValidationTimeFor(VIICertEntry pEntry, Date pFeatureProbeTime)
  {
    // use current time minus 5 min buffer time
    Calendar now = Calendar.getInstance();
    // The validation time is five minutes before the current clock, so a call at 12:00 validates
    // as of 11:55. pFeatureProbeTime is not used.
    now.add(Calendar.MINUTE, -5);  // - 5 min buffer time
    return now.getTime();
  }

  /**
   * Returning null rather than a list means no candidate content files are supplied.
   */
  @Override
  public List<File> getContentFileCandidates(File pMainDocument)
  {
    // no different docs for signature
    return null;
  }

  @Override
  public boolean isProcessingDesiredFor(File pMainDocument, VIIDocumentEntry pContainer)
  {
    // take all attachments for processing
    return true;
  }

  /**
   * Returning null here also means no candidates, whatever pSearchName is.
   */
  @Override
  public List<File> getContentFileCandidates(File pMainDocument, String pSearchName)
  {
    // no different docs for signature
    // no attachments to support here
    return null;
  }



}

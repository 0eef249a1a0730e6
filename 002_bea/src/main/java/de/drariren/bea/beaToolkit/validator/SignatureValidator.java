package de.drariren.bea.beaToolkit.validator;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.QLevel;
import de.dalrefen.ci.Run;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.cms.CMSSignedData;
import de.dalrefen.ci.asn1.tsp.TimeStampResp;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.ci.asn1.x509.JX509Certificate;
import de.dalrefen.observable_server.SimpleServiceData;
import de.dalrefen.server.VerificationServer;
import de.dalrefen.verfication.CustomResultBlock;
import de.dalrefen.verfication.OriginatorTransportsignaturUtils;
import de.dalrefen.verfication.VIIUtils;
import de.dalrefen.verfication.Verification;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.cms.CMSDocument;
import de.dalrefen.vii.doctype.osci.OSCIDocument;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.VerificationResultDTO;
import de.drariren.bea.beaToolkit.io.Utils;
import de.drariren.bea.beaToolkit.ui.ConfirmKey;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.util.Messages;
import de.drariren.bea.clientSecurity.util.Configuration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.scene.control.Alert;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs certificate and signature checks against a remote verification server. It returns HTML/XML
 * reports, a traffic-light result and a qualified-signature flag.
 */
public class SignatureValidator
{

  private static final String KEY_INTEGRITY = "integrity";

  private static final Logger LOG = LogManager.getLogger(SignatureValidator.class);

  private static SignatureValidator instance;

  private ThreadLocal<Path> tlOsciPath = new ThreadLocal<>();

  private static List<QLevel> qeSQLevel;

  /**
   * On the first call this creates the shared instance and fills the qualified-level list.
   * qeSQLevel is filled only here.
   */
  public static synchronized SignatureValidator getInstance() throws IOException
  {
    if (instance == null)
    {
      instance = new SignatureValidator();
      init();
    }
    return instance;
  }

  private static void init()
  {
    // These certificate qualities count as qualified. Any other QLevel, including NONE, makes the
    // qes flag false.
    qeSQLevel = new ArrayList<>();
    qeSQLevel.add(QLevel.QCP);
    qeSQLevel.add(QLevel.QCP_ACCREDITED);
    qeSQLevel.add(QLevel.QCPPLUS);
    qeSQLevel.add(QLevel.QCPPLUS_ACCREDITED);
    qeSQLevel.add(QLevel.QCPPLUS_DE);
    qeSQLevel.add(QLevel.QCPPLUS_DE_ACCREDITED);

  }


  public Path getOSCIPath()
  {
    return tlOsciPath.get();
  }

  /**
   * Atomic method for certificate validation.
   *
   * @param pCertificate
   *          the certificate to be validated
   * @param pHostURL
   *          the http destination address of the verification server
   * @param pServerCert
   *          the certificate of the verification server
   * @return result, or null if the user cancelled
   * @throws ParseException
   *           if certificate list could not be parsed
   * @throws IOException
   *           if io errors occur during communication with the Onlinecheck Server
   * @throws URISyntaxException
   *           if the http destination address is not formatted right
   */
  public SignatureValidationResult checkCertificate(X509Certificate pCertificate, String pHostURL,
        byte[] pServerCert) throws ParseException, IOException, URISyntaxException
  {

    // If the certificate cannot be encoded, the error is only logged and the check still runs with
    // an empty list.
    List<FlatCertificate> certs = new ArrayList<>();
    Certificate cert = null;
    try
    {
      cert = Certificate.forX509(pCertificate);
      certs.add(cert);
    }
    catch (CertificateEncodingException e)
    {
      LOG.error(e.toString(), e);
    }

    return checkCertificate(certs, pHostURL, pServerCert, null);
  }

  /**
   * Atomic method for certificate list validation.
   *
   * @param pCertificates
   *          the certificates to be validated
   * @param pHostURL
   *          the http destination address of the verification server
   * @param pServerCert
   *          the certificate of the verification server
   * @param pDate
   *          validation time; if null, the current time minus 5 minutes is used
   * @return result, or null if the user cancelled
   * @throws ParseException
   *           if certificate list could not be parsed
   * @throws IOException
   *           if io errors occur during communication with the Onlinecheck Server
   * @throws URISyntaxException
   *           if the http destination address is not formatted right
   */
  private SignatureValidationResult checkCertificate(List<FlatCertificate> pCertificates, String pHostURL,
        byte[] pServerCert, Date pDate) throws ParseException, IOException, URISyntaxException
  {
    // The server certificate is parsed first, so malformed bytes fail before any temp directory is
    // created.
    Certificate serverCert_Cert = new Certificate(new BSource(pServerCert));

    File requestTempDir = Utils.createTempDirectory("checkCertificate");
    SignatureValidationResult result = new SignatureValidationResult();

    // VerificationServer anlegen, muss Zertifikat und URI halten.
    Verification verification = Verification.getInstance();
    SimpleServiceData serviceData = new SimpleServiceData();
    serviceData.setCertificate(new JX509Certificate(serverCert_Cert));
    serviceData.setURI(new URI(correctRelayURL(pHostURL)));
    VerificationServer verificationServer = new VerificationServer(serviceData, null);
    verificationServer.setName(VerificationServer.class.getSimpleName());
    // Default
    Calendar now = Calendar.getInstance();
    // Without pDate, validation uses five minutes before now, the same buffer as CSVIIController.
    // A given pDate is used unchanged.
    now.add(Calendar.MINUTE, -5);
    VIIResponse process = verification.process(requestTempDir, verificationServer, pCertificates,
          pDate != null ? pDate : now.getTime());


    // Each report goes to a fresh temp file inside requestTempDir and is read back as a string.
    // The files are removed together with the directory.
    File tmpFile = File.createTempFile("checkCertificate.", ".html", requestTempDir);
    Verification.getInstance().createCertHTMLIS(process, tmpFile);
    String html = FileUtils.readFileToString(tmpFile);

    tmpFile = File.createTempFile("checkCertificate.", ".xml", requestTempDir);
    Verification.getInstance().createXMLIS(process, tmpFile);
    String xml = FileUtils.readFileToString(tmpFile);


    // The cumulated light is kept as its string form. getValidationResult later compares it
    // case-insensitively with green, red and yellow.
    String resultType = process.getCumulated().light.toString();

    result.setValidationResultType(resultType);
    result.setValidationContentHTML(html);
    result.setValidationContentXML(xml);

    // check qualified signature
    Signal cumulated = Signal.NONE;
    List<VIIDocumentEntry> childs = process.getDocumentChilds();
    boolean qes = true;
    boolean unknown = false;
    boolean revoked = false;
    boolean checked = false;
    // qes starts true and is ANDed once per other-certificate, so one non-qualified or non-green
    // certificate makes it false. A document without other certificates leaves all three flags
    // unchanged.
    if (childs != null && !childs.isEmpty())
    {
      for (VIIDocumentEntry doc : childs)
      {
        List<VIICertEntry> otherCertificates = doc.getOtherCertificates();
        for (VIICertEntry viiCertEntry : otherCertificates)
        {
          FlatCertificate c = viiCertEntry.getCertificate();
          checked = true;
          cumulated = doc.getOtherCertificate(c).getCumulated();
          LOG.info("signature: " + c.getSubjectCommonName());
          // NONE and YELLOW both count as unknown, and RED counts as revoked. One certificate can
          // never set both flags.
          unknown |= (cumulated == Signal.NONE || cumulated == Signal.YELLOW);
          revoked |= (cumulated == Signal.RED);
          qes &= qeSQLevel.contains(doc.getOtherCertificate(c).getQuality()) && cumulated == Signal.GREEN;
        }
        LOG.info("is qualified? " + qes);
      }
    }
    else
    {
      // no validation result available
      unknown = true;
      qes = false;
    }
    if (!checked)
    {
      // no certificate was checked
      unknown = true;
      qes = false;
    }
    result.setqES(qes);
    // The temp directory is removed before the dialog, so no request files remain while the user
    // answers.
    Utils.deleteRecursively(requestTempDir.toPath());

    ConfirmKey msg = null;
    // Only one message is shown, with priority revoked, then unknown, then not qualified. For
    // example, one RED and one YELLOW certificate produce the revoked message.
    if (revoked)
    {
      msg = ConfirmKey.SIGN_ACTION_ALERT_CERT_REVOKED_MSG;
    }
    else if (unknown)
    {
      msg = ConfirmKey.SIGN_ACTION_ALERT_CERT_VALIDATION_FAILED_MSG;
    }
    else if (!qes)
    {
      msg = ConfirmKey.SIGN_ACTION_ALERT_NO_QES_MSG;
    }
    if (msg != null)
    {
      // The user decides whether to continue. Cancel turns the whole result into null, and any
      // other answer returns the result unchanged.
      DialogResult conf = DialogFactory.getInstance().popConfirmationAlertYesNo(StartType.IN_NEW_THREAD, msg,
            Alert.AlertType.CONFIRMATION);
      boolean cancelled = conf.getReason() == DialogResult.Reason.CMD_CANCEL;
      if (cancelled)
      {
        // cancel action
        result = null;
      }
    }
    return result;
  }

  /**
   * Create and return result for checked OSCI file.
   *
   * @param pCurrentFile
   *          the OSCI message file
   * @param pAttachments
   *          the attachments to be checked
   * @param pMessage
   *          the message the result belongs to
   * @param pSessionID
   *          the session id used to read the configuration
   * @return verification result, or null if no response was received
   * @throws IOException
   *           if io errors occur during communication with the Onlinecheck Server
   * @throws ParseException
   *           if validation could not be performed
   * @throws URISyntaxException
   *           if the http destination address is not formatted right
   */
  public VerificationResultDTO checkOSCIFile(File pCurrentFile, List<File> pAttachments, MessageDTO pMessage,
        String pSessionID) throws IOException, ParseException, URISyntaxException
  {
    // The server certificate and URL come from the per-session configuration. The casts require
    // them to be stored as byte[] and String.
    byte[] serverCertBytes = (byte[]) Configuration.getInstance(pSessionID)
          .getConfiguration(Configuration.ConfigurationEnum.SERVER_CERTIFICATE);
    String url = (String) Configuration.getInstance(pSessionID)
          .getConfiguration(Configuration.ConfigurationEnum.SERVER_URL);

    Certificate serverCert_Cert = new Certificate(new BSource(serverCertBytes));
    SimpleServiceData serviceData = new SimpleServiceData();
    serviceData.setCertificate(new JX509Certificate(serverCert_Cert));
    serviceData.setURI(new URI(correctRelayURL(url)));
    VerificationServer verificationServer = new VerificationServer(serviceData, null);
    verificationServer.setName(VerificationServer.class.getSimpleName());
    Verification verification = Verification.getInstance();
    File requestTempDir = Utils.createTempDirectory("checkSignature");
    VIIResponse response = verification.process(requestTempDir, verificationServer, new OSCIDocument(pCurrentFile),
          pAttachments);
    if (response == null)
    {
      Utils.deleteRecursively(requestTempDir.toPath());
      return null;
    }
    File file = new File(requestTempDir, "verificationresult.html");
    // A custom result block from the originator certificate is added to the HTML report. It is
    // null when the signal is NONE or no originator certificate exists.
    Verification.getInstance().createHtml(response, getCustomResultBlock(pMessage, response.getCumulated()), file,
          Messages.get("inspectionsheet.title"));
    String html = FileUtils.readFileToString(file);
    file = new File(requestTempDir, "verificationresult.xml");
    Verification.getInstance().createXMLIS(response, file);
    String xml = FileUtils.readFileToString(file);
    SignatureValidationResult result = new SignatureValidationResult();
    String resultType = response.getCumulated().light.toString();
    result.setValidationResultType(resultType);
    result.setValidationContentHTML(html);
    result.setValidationContentXML(xml);
    Utils.deleteRecursively(requestTempDir.toPath());
    return getValidationResult(pMessage, result);
  }


  public VerificationResultDTO getValidationResult(MessageDTO pMessage,
        SignatureValidationResult pCheckSignatureResult)
  {
    // Any light other than green, red or yellow, such as none, leaves the status null.
    VerificationResultDTO.VerificationResultStatus status = null;
    if (pCheckSignatureResult.getValidationResultType().equalsIgnoreCase("green"))
    {
      status = VerificationResultDTO.VerificationResultStatus.SUCCESS;
    }
    else if (pCheckSignatureResult.getValidationResultType().equalsIgnoreCase("red"))
    {
      status = VerificationResultDTO.VerificationResultStatus.FAILED;
    }
    else if (pCheckSignatureResult.getValidationResultType().equalsIgnoreCase("yellow"))
    {
      status = VerificationResultDTO.VerificationResultStatus.PARTIAL;
    }
    // result object
    VerificationResultDTO resultDTO = new VerificationResultDTO();
    resultDTO.setStatus(status);
    resultDTO.setMessageId(pMessage.getMessageId());
    resultDTO.setHtml(pCheckSignatureResult.getValidationContentHTML());
    resultDTO.setXml(pCheckSignatureResult.getValidationContentXML());
    return resultDTO;
  }

  /**
   * Check all signatures in result.
   *
   * @param pSignatureFile
   *          the signature file
   * @param pContentFile
   *          optional content file for a detached signature
   * @param pHostURL
   *          the http destination address of the verification server
   * @param pServerCert
   *          the certificate of the verification server
   * @return validation result, or null if nothing signed was found
   * @throws ParseException
   *           if validation could not be performed
   * @throws IOException
   *           if io errors occur
   * @throws URISyntaxException
   *           if the http destination address is not formatted right
   */
  public SignatureValidationResult checkSignature(File pSignatureFile, File pContentFile, String pHostURL,
        byte[] pServerCert) throws ParseException, IOException, URISyntaxException
  {
    Certificate serverCert_Cert = new Certificate(new BSource(pServerCert));
    File requestTempDir = Utils.createTempDirectory("checkSignature");
    // Both inputs are copied into the request directory under their own names, and later steps use
    // only the copies. If both files share a name, the second Files.copy throws
    // FileAlreadyExistsException.
    if (pSignatureFile != null)
    {
      Files.copy(pSignatureFile.toPath(), requestTempDir.toPath().resolve(pSignatureFile.getName()));
      pSignatureFile = new File(requestTempDir, pSignatureFile.getName());
    }
    if (pContentFile != null)
    {
      Files.copy(pContentFile.toPath(), requestTempDir.toPath().resolve(pContentFile.getName()));
      pContentFile = new File(requestTempDir, pContentFile.getName());
    }
    SignatureValidationResult result = new SignatureValidationResult();
    List<File> fileList = new ArrayList<>();
    if (pSignatureFile != null)
    {
      fileList.add(pSignatureFile);
    }
    if (pContentFile != null)
    {
      fileList.add(pContentFile);
    }
    // VerificationServer anlegen, muss Zertifikat und URI halten.
    SimpleServiceData serviceData = new SimpleServiceData();
    serviceData.setCertificate(new JX509Certificate(serverCert_Cert));
    serviceData.setURI(new URI(correctRelayURL(pHostURL)));
    VerificationServer verificationServer = new VerificationServer(serviceData, null);
    verificationServer.setName(VerificationServer.class.getSimpleName());
    Verification verification = Verification.getInstance();
    VIIResponse process = verification.process(requestTempDir, verificationServer, null, fileList);
    if (process == null)
    {
      Utils.deleteRecursively(requestTempDir.toPath());
      return null;
    }
    // Null is returned both when no response arrives and when the response contains no signed
    // attachments.
    if (!VIIUtils.containsSignedAttachments(process.getDocumentChilds()))
    {
      Utils.deleteRecursively(requestTempDir.toPath());
      return null;
    }
    File tmpFile = File.createTempFile("checkSignature.", ".html", requestTempDir);
    Verification.getInstance().createHtml(process, tmpFile, Messages.get("inspectionsheet.title"));
    String html = FileUtils.readFileToString(tmpFile);

    tmpFile = File.createTempFile("checkSignature.", ".xml", requestTempDir);
    Verification.getInstance().createXMLIS(process, tmpFile);
    String xml = FileUtils.readFileToString(tmpFile);

    String resultType = process.getCumulated().light.toString();

    result.setValidationResultType(resultType);
    result.setValidationContentHTML(html);
    result.setValidationContentXML(xml);
    // check qualified signature
    QLevel dokumentLevel = QLevel.NONE;
    // Only the first signature of the first document decides qes. Without signature children the
    // level stays NONE, so qes is false.
    if (process.getDocument(0) != null && process.getDocument(0).hasSignatureChilds())
    {
      dokumentLevel = process.getDocument(0).getSignature(0).getQuality();
    }
    boolean qes = qeSQLevel.contains(dokumentLevel);
    result.setqES(qes);
    Utils.deleteRecursively(requestTempDir.toPath());
    return result;
  }

  /**
   * validate signature using VII API, do not change content file.
   *
   * @param signature
   *          the signature (CMS or timestamp response) to be verified
   * @param pContentFile
   *          the content file the signature refers to
   * @param pSessionID
   *          the session id used to read the configuration
   * @return true if the integrity check is green
   * @throws Exception
   *           catch-all
   */
  public boolean verifySignature(byte[] signature, File pContentFile, String pSessionID) throws Exception
  {
    File signatureFile = null;
    try
    {
      // store signature to temp file
      signatureFile = Utils.createTempFile("VerifyExport", "tmpSignature", ".p7s").toFile();
      FileUtils.writeByteArrayToFile(signatureFile, signature);
      CMSSignedData cms;
      // The bytes are first parsed as a CMS signature. On any failure they are parsed as a
      // timestamp response whose token is re-read as CMS. If both fail, the timestamp exception
      // propagates.
      try
      {
        // try to read as CMS signature
        cms = new CMSSignedData(signatureFile);
      }
      catch (Exception ex)
      {
        // try to read as timestamp
        TimeStampResp tsp = new TimeStampResp(signatureFile);
        cms = new CMSSignedData(Run.create(new BSource(tsp.getTimeStampToken().getEncoded())));
      }
      // Links the content file so a detached signature is checked against it.
      cms.getSignedData().linkContent(pContentFile);
      CMSDocument doc = new CMSDocument(cms);
      // Build signature verification server
      byte[] serverCertBytes = (byte[]) Configuration.getInstance(pSessionID)
            .getConfiguration(Configuration.ConfigurationEnum.SERVER_CERTIFICATE);
      String url = (String) Configuration.getInstance(pSessionID)
            .getConfiguration(Configuration.ConfigurationEnum.SERVER_URL);
      // Create certificate object
      Certificate serverCert_Cert = new Certificate(new BSource(serverCertBytes));
      VerificationServer verificationServer = createVerificationServer(serverCert_Cert, url);
      // This check uses the shared temp folder rather than a per-request directory.
      VIIResponse viiResponse = Verification.getInstance().process(Utils.getTempFolder(), verificationServer, doc);
      // Only the integrity signal counts here. Certificate status does not affect the return
      // value.
      return extractIntegritySignal(viiResponse) == Signal.GREEN;
    }
    finally
    {
      // The finally block runs on return and on exception. A failed delete is only logged.
      if ((signatureFile != null) && signatureFile.exists())
      {
        // delete temp file in finally, it might be left if exception is thrown
        if (!signatureFile.delete())
        {
          LOG.debug("could not delete file: " + signatureFile);
        }
      }
    }
  }

  /**
   * Reads the integrity entry of the first signature of the first document. A missing document,
   * signature or entry yields RED, so absence counts as failure.
   */
  private Signal extractIntegritySignal(VIIResponse pResponse)
  {
    Signal result = Signal.RED;
    if ((pResponse.getDocumentChilds() != null) && (pResponse.getDocumentChilds().size() > 0))
    {
      VIIDocumentEntry entry = (VIIDocumentEntry) pResponse.getDocumentChilds().get(0);
      if ((entry.getSignatureChilds() != null) && (entry.getSignatureChilds().size() > 0))
      {
        VIISignatureEntry signatureEntry = (VIISignatureEntry) entry.getSignatureChilds().get(0);
        if (signatureEntry.get(KEY_INTEGRITY) != null)
        {
          result = (Signal) signatureEntry.get(KEY_INTEGRITY);
        }
      }
    }
    return result;
  }

  // Creates the verification server for the given certificate and URL
  private VerificationServer createVerificationServer(Certificate pCert, String pHostURL) throws Exception
  {
    SimpleServiceData serviceData = new SimpleServiceData();
    serviceData.setCertificate(new JX509Certificate(pCert));
    serviceData.setURI(new URI(correctRelayURL(pHostURL)));
    VerificationServer verificationServer = new VerificationServer(serviceData, null);
    verificationServer.setName(VerificationServer.class.getSimpleName());
    return verificationServer;
  }

  /**
   * Determine signature reference from signature XML.
   *
   * @param baseXML
   *          the base XML source for this search
   * @return signature reference from signature XML
   */
  public static String getSignatureReference(String baseXML)
  {
    // Returns the value after URI="# following the first ds:RetrievalMethod, without the '#'. For
    // example, <ds:RetrievalMethod URI="#sig-1"/> gives "sig-1". The element must be present.
    int start = baseXML.indexOf("<ds:RetrievalMethod");
    start = baseXML.indexOf("URI=\"#", start);
    start += "URI=\"#".length();
    String signaturReferenz = baseXML.substring(start, baseXML.indexOf("\"", start + 1));
    return signaturReferenz;
  }

  /**
   * Appends "Service" to URLs ending in a single "Service".
   *
   * @param pUrl
   *          the configured URL
   * @return the corrected URL
   */
  private String correctRelayURL(String pUrl)
  {
    // Only a single trailing "Service" is doubled, so ".../VerificationService" becomes
    // ".../VerificationServiceService". URLs already ending in "ServiceService", null and other
    // endings pass through unchanged.
    String url = pUrl;
    if (url != null && url.endsWith("Service") && !url.endsWith("ServiceService"))
    {
      url += "Service";
    }
    LOG.info("Prepare connection to OCSP-CRL-Relay for URL " + url);
    return url;
  }

  /**
   * Creates the custom result block from the originator signature certificate of the message.
   *
   * @param pMessageDTO
   *          the message
   * @param pSignal
   *          the cumulated signal
   * @return HTML of the custom result block, or null
   */
  private String getCustomResultBlock(MessageDTO pMessageDTO, Signal pSignal)
  {
    // There is no block for a NONE signal or a missing originator certificate. Parse or lookup
    // errors are logged and yield null, so the HTML is built without a block.
    if (pSignal == Signal.NONE)
    {
      LOG.info("state is none -> no custom result block");
      return null;
    }
    byte[] bytes = pMessageDTO.getMetaData().getOriginatorSignatureCertificate();
    if (bytes == null)
    {
      LOG.info("OriginatorTransportsignatur is not found -> no custom result block");
      return null;
    }
    try
    {
      X509Certificate originatorSignatureCertificate = (X509Certificate) CertificateFactory.getInstance("X509")
            .generateCertificate(new ByteArrayInputStream(bytes));
      CustomResultBlock crb = OriginatorTransportsignaturUtils
            .getBCustomResultBlock(originatorSignatureCertificate);
      return (crb == null) ? null : crb.getHtmlString(pSignal);
    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
    return null;
  }
}

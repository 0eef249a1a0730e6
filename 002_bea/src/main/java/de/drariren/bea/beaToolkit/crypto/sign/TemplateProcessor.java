/*
 * Renders FreeMarker templates loaded from the classpath folder /osci/ into UTF-8 output. These
 * are the SignedInfo and Signature parts used by the signer, the OSCI content data document and
 * inspection reports. All methods share one static Configuration set up in the static block. Each
 * method fills a map of template variable names to values, and two helpers build certificate XML
 * fragments by string replacement.
 */
package de.drariren.bea.beaToolkit.crypto.sign;

import de.dalrefen.commons.base64.Base64;
import de.drariren.bea.beaToolkit.crypto.util.VerificationUtil;
import de.osci.helper.ISO8601DateTimeFormat;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * FreeMarker template processor to create osci envelopes. 
*/

public class TemplateProcessor
{
  private final static Configuration cfg = new Configuration(Configuration.VERSION_2_3_23);

  private final static Logger LOG = LogManager.getLogger(TemplateProcessor.class);
 
  static
  {
    TemplateLoader templateLoader = new ClassTemplateLoader(TemplateProcessor.class, "/osci/");
    cfg.setDefaultEncoding("UTF-8");
    cfg.setOutputEncoding("UTF-8");
    cfg.setTemplateLoader(templateLoader);
    // Errors inside a template are skipped and rendering continues, so output can silently lack
    // parts.
    cfg.setTemplateExceptionHandler(TemplateExceptionHandler.IGNORE_HANDLER); // Continue on exception
  }

  public static void processSignatureInfoTemplate(OutputStream out, List<Content> content, List<Attachment> attachments, String signatureAlgorithm) throws TemplateException, IOException
  {
    LOG.info("");
    
    
    // A missing template surfaces as an IOException from getTemplate.
    Template templateSignatureInfo = cfg.getTemplate("project_coco_signatureinfo.ftl");

    // Closing the writer also closes out; a ByteArrayOutputStream stays readable after close.
    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8")))
    {

      Map<String, Object> mapping = new HashMap();
      mapping.put("inhaltsdaten", content);
      mapping.put("anhaenge", attachments);
      mapping.put("signatur", "SIGNATUR_VALUE");
      // The XML algorithm URI chosen by the signer for the key.
      mapping.put("sigalgo", signatureAlgorithm);

      templateSignatureInfo.process(mapping, writer);
    }
    
    LOG.info("Finished processing SignatureInfo template");
  }

  public static void processSignatureTemplate(OutputStream out, String base64Signature, String signaturID, String signaturInfo) throws TemplateException, IOException
  {
    LOG.info("");

    Template templateSignature = cfg.getTemplate("project_coco_signature.ftl");

    // Writes UTF-8, like the other templates. Closing
    // the writer also closes out.
    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8")))
    {

      Map<String, Object> mapping = new HashMap();
      mapping.put("signaturID", signaturID);
      mapping.put("signaturValue", base64Signature);
      mapping.put("signaturInfo", signaturInfo);
      templateSignature.process(mapping, writer);
    }
    
    LOG.info("Finished processing Signature template");
  }

  /**
   * The returned stream is complete, because the writer is closed and flushed before return.
   */
  public static ByteArrayOutputStream processOSCIContentDataTemplate(String coco, List<VerificationUtil.SignatureCertificate> signCerts, String originatorBase64, String originatorTransportsignaturBase64, String addresseeBase64, String messsageIdBase64, String inspectionReport, Date receptionTime, String oscisubject, List<MIMEAttachment> attachments) throws TemplateException, IOException
  {
    LOG.info("");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Template templateOSCIContentData = cfg.getTemplate("oscicontentdata.ftl");

    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8")))
    {

      Map<String, Object> mapping = new HashMap();

      // Placeholders im Template befuellen
      mapping.put("coco", coco);
      
      List<String> authors = new ArrayList<>(); 
      // Each certificate is DER-encoded and Base64-wrapped; one that fails is logged and skipped,
      // so authors can be shorter than signCerts.
      for(VerificationUtil.SignatureCertificate sc : signCerts)
      {
    	  try
				{
						authors.add(getAuthor(sc.getRefId(), Base64.toBase64String(sc.getCert().getEncoded())));
				}
				catch (Exception e)
				{
					LOG.error("Could not parse certificate", e);
				}
      }
      
      mapping.put("authors", authors);

      // Null or empty input yields an empty string instead of an element.
      String originatorTransport = getSignatureCertificateOriginator(originatorTransportsignaturBase64);

      mapping.put("originator_cert", originatorBase64);
      mapping.put("originator_signature", originatorTransport);
      mapping.put("addressee_cert", addresseeBase64);
      mapping.put("messageIdBase64", messsageIdBase64);
      mapping.put("inspectionReport", inspectionReport);
      mapping.put("mimeattachments", attachments);

      StringBuffer strBuff = new StringBuffer();
      // Reception time is written in ISO 8601 form.
      new ISO8601DateTimeFormat().format(receptionTime, strBuff, null);
      String creationTime = strBuff.toString();

      mapping.put("creationTime", creationTime);
      mapping.put("oscisubject", oscisubject);

      templateOSCIContentData.process(mapping, writer);
    }
    
    LOG.info("Finished processing oscicontentdata template");
    return out;
  }

  private static String getAuthor(String signaturRef, String signaturBase64)
  {
    // Values are inserted literally, without escaping, so they must already be valid as attribute
    // and element text.
    String result = "<osci:SignatureCertificateOtherAuthor Id=\"#REFID#\">\n";
    result += "\t<ds:X509Data>\n";
    result += "\t\t<ds:X509Certificate>#CERT#</ds:X509Certificate>\n";
    result += "\t</ds:X509Data>\n";
    result += "</osci:SignatureCertificateOtherAuthor>\n";
    result = result.replace("#REFID#", signaturRef);
    result = result.replace("#CERT#", signaturBase64);
    return result;
  }

  private static String getSignatureCertificateOriginator(String signaturBase64)
  {
    if (signaturBase64 == null || signaturBase64.isEmpty())
      return "";

    String result = "<osci:SignatureCertificateOriginator Id=\"#REFID#\">\n";
    result += "\t<ds:X509Data>\n";
    result += "\t\t<ds:X509Certificate>#CERT#</ds:X509Certificate>\n";
    result += "\t</ds:X509Data>\n";
    result += "</osci:SignatureCertificateOriginator>\n";
    // The Id is the same fixed value on every call.
    result = result.replace("#REFID#", "originator_signature_00030316025e9463bea9d1346968aebdff5de7f6f40778155a3cadbfc9f1b960");
    result = result.replace("#CERT#", signaturBase64);
    return result;
  }

  /**
   * Renders a SignedInfo sample to the console; since the writer is closed, System.out is closed
   * afterwards.
   */
  public static void main(String[] args) throws Exception
  {
    List<Content> content = new ArrayList<>();
    content.add(new Content("nachricht.xml", "Vyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz4NCjxIZXJzdGVsbGVyaW5mb3Jt"));

    List<Attachment> anhaenge = new ArrayList<>();
    anhaenge.add(new Attachment("spanisch.pdf", "7mixghH62V9BEHAU9KUqoxi9RBUk6Mql59jBFrIlYI4="));

    processSignatureInfoTemplate(System.out, content, anhaenge, "rsa-sha256");
  }

	/**
	 * Renders inspectionReport.ftl once per certificate into one string; mathResult and
	 * offlineResult are the same fixed values for every certificate.
	 */
	public static String processInspectionReportTemplate(List<VerificationUtil.SignatureCertificate> authors, Date receptionTime)throws TemplateException, IOException
	{
    LOG.info("");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8")))
		{
			for(VerificationUtil.SignatureCertificate sc : authors)
			{
				Template templateInspectionReport = cfg.getTemplate("inspectionReport.ftl");
	
				X509Certificate signCert = sc.getCert();
				
	      Map<String, Object> mapping = new HashMap<>();
	
	      // Issuer name in RFC 2253 form and serial number as a decimal string.
	      mapping.put("issuerName", signCert.getIssuerX500Principal().getName("RFC2253"));
	      mapping.put("serialNumber", signCert.getSerialNumber().toString());
	
	      mapping.put("mathResult", "ok");
	      mapping.put("offlineResult", "valid");
	
	      StringBuffer strBuff = new StringBuffer();
	      new ISO8601DateTimeFormat().format(receptionTime, strBuff, null);
	      mapping.put("creationTime", strBuff.toString());
	
	      templateInspectionReport.process(mapping, writer);
      }
		}
		// An empty authors list yields an empty string.
		return out.toString("UTF-8");
	}
}

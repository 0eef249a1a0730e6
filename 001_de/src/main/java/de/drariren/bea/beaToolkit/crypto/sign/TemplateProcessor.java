/*
 * Renders OSCI content data and inspection reports from FreeMarker templates loaded from the class
 * path folder /osci/, using one shared static configuration. processOSCIContentDataTemplate turns
 * the caller's certificates into small XML fragments through the string-replace helpers, formats
 * the reception time, and streams the filled oscicontentdata template to the caller's writer.
 * processInspectionReportTemplate renders inspectionReport once per signature certificate and
 * returns all results joined as one UTF-8 string.
 */
package de.drariren.bea.beaToolkit.crypto.sign;

import com.fasterxml.jackson.databind.util.StdDateFormat;

import de.drariren.bea.beaToolkit.crypto.util.VerificationUtil;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TemplateProcessor {

    /**
     * Shared ds:X509Data body; #CERT# is replaced with the Base64 certificate, and #REFID# in the
     * outer wrappers below with the element Id.
     */
    private static final String CERTIFICATE_EXPORT_XML = "	<ds:X509Data>\n"
            + "		<ds:X509Certificate>#CERT#</ds:X509Certificate>\n" + "	</ds:X509Data>\n";

    private static final String SIGNATURE_CERTIFICATE_OTHER_AUTHOR_XML = "<osci:SignatureCertificateOtherAuthor Id=\"#REFID#\">\n"
            + CERTIFICATE_EXPORT_XML + "</osci:SignatureCertificateOtherAuthor>\n";

    private static final String SIGNATURE_CERTIFICATE_ORIGINATOR_XML = "<osci:SignatureCertificateOriginator Id=\"#REFID#\">\n"
            + CERTIFICATE_EXPORT_XML + "</osci:SignatureCertificateOriginator>\n";

    private static final String CIPHER_CERTIFICATE_OTHER_AUTHOR_XML = "<osci:CipherCertificateOtherAuthor Id=\"#REFID#\">\n"
            + CERTIFICATE_EXPORT_XML + "</osci:CipherCertificateOtherAuthor>\n";

    private TemplateProcessor() {
        // Utility class, not to be instantiated.
    }

    /**
     * Shared by all calls; it is configured once in the static block below, before any method can
     * use it.
     */
    private static final Configuration cfg = new Configuration(Configuration.VERSION_2_3_23);
    private static final org.apache.logging.log4j.Logger LOG = org.apache.logging.log4j.LogManager.getLogger(TemplateProcessor.class);

    static {
        // Template names such as oscicontentdata.ftl resolve relative to /osci/ on the class path
        // of this class.
        TemplateLoader templateLoader = new ClassTemplateLoader(TemplateProcessor.class, "/osci/");
        cfg.setDefaultEncoding("UTF-8");
        cfg.setOutputEncoding("UTF-8");
        cfg.setTemplateLoader(templateLoader);
        // errors inside templates are ignored
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.IGNORE_HANDLER);
    }

    /**
     * All values go into a single map whose keys must match the names the template reads; the
     * output is written to writerOut, which is not closed here.
     */
    public static void processOSCIContentDataTemplate(String coco, String vhnCoco,
        List<VerificationUtil.MessageCertificate> cipherCertificates, String originatorBase64, String originatorTransportSignaturBase64, String addresseeBase64, String messsageIdBase64,
        String inspectionReport, Date receptionTime, String osciSubject, List<MIMEAttachment> attachments, Writer writerOut)
            throws TemplateException, IOException {

        Template templateOSCIContentData = cfg.getTemplate("oscicontentdata.ftl");

        Map<String, Object> mapping = new HashMap<>();
        mapping.put("coco", coco);
        mapping.put("vhn", vhnCoco);
        // Cipher certificates are mapped to List<String> because these
        // don't have to be human-readable, just schema compliant XML strings

        List<String> cipherCertificatesToExport = new ArrayList<>();
        // Each certificate becomes one CipherCertificateOtherAuthor fragment carrying its refId
        // and DER bytes in Base64; an empty list gives an empty list in the map.
        for(VerificationUtil.MessageCertificate certificate: cipherCertificates) {
            try {
                // A certificate that fails encoding is logged and reported to the caller as an
                // IOException, so no message is produced without it.
                cipherCertificatesToExport.add(getCipherCertificateOtherAuthorAsXml(certificate.getRefId(),
                    Base64.getEncoder().encodeToString(certificate.getCert().getEncoded())));
            }catch(Exception ex){
                LOG.error("Could not parse certificate", ex);
                throw new IOException("Could not parse certificate", ex);
            }
        }

        // Signature certificates are not exported; this list is always empty.
        mapping.put("signature_certificates", new ArrayList<>());
        mapping.put("cipher_certificates", cipherCertificatesToExport);

        // Null or empty input gives an empty string, so the template receives no originator
        // signature element.
        String originatorTransport = getSignatureCertificateOriginatorAsXml(originatorTransportSignaturBase64);

        mapping.put("originator_cert", originatorBase64);
        mapping.put("originator_signature", originatorTransport);
        mapping.put("addressee_cert", addresseeBase64);
        mapping.put("messageIdBase64", messsageIdBase64);
        mapping.put("inspectionReport", inspectionReport);
        mapping.put("mimeattachments", attachments);

        StringBuffer strBuff = new StringBuffer();
        // A null reception time leaves creationTime as an empty string; otherwise Jackson's
        // StdDateFormat writes it in the CET zone.
        if (receptionTime != null) {
            StdDateFormat stdDateFormat = new StdDateFormat().withTimeZone(TimeZone.getTimeZone("CET"));
            stdDateFormat.format(receptionTime, strBuff, null);
        }
        mapping.put("creationTime", strBuff.toString());
        mapping.put("osciSubject", osciSubject);

        // With the IGNORE_HANDLER set in the static block, errors inside the template are skipped
        // and rendering continues.
        templateOSCIContentData.process(mapping, writerOut);
        LOG.info("Finished processing oscicontentdata template");
    }

    /**
     * @param signaturRef - Value must already be uri encoded where necessary
     * @param signaturBase64
     */
    static String getSignatureCertificateOtherAuthorAsXml(String signaturRef, String signaturBase64) {
        // Returns an empty string for null or empty Base64. Example: ref sig1 and data ABC give an
        // element with Id="sig1" wrapping <ds:X509Certificate>ABC</ds:X509Certificate>.
        if (signaturBase64 == null || signaturBase64.isEmpty()) {
            return "";
        }
        return SIGNATURE_CERTIFICATE_OTHER_AUTHOR_XML.replace("#REFID#", signaturRef).replace("#CERT#", signaturBase64);
    }

    /**
     * The Id is fixed to originator_signature whatever the input; only the certificate text
     * varies.
     */
    static String getSignatureCertificateOriginatorAsXml(String signaturBase64) {
        if (signaturBase64 == null || signaturBase64.isEmpty()) {
            return "";
        }
        return SIGNATURE_CERTIFICATE_ORIGINATOR_XML.replace("#REFID#", "originator_signature").replace("#CERT#", signaturBase64);
    }

    /**
     * @param cipherRef - Value must already be uri encoded where necessary
     * @param cipherBase64
     */
    static String getCipherCertificateOtherAuthorAsXml(String cipherRef, String cipherBase64) {
        // Same null and empty rule as the other builders; #REFID# is replaced before #CERT#.
        if (cipherBase64 == null || cipherBase64.isEmpty()) {
            return "";
        }
        return CIPHER_CERTIFICATE_OTHER_AUTHOR_XML.replace("#REFID#", cipherRef).replace("#CERT#", cipherBase64);
    }

    /**
     * Renders one report per certificate into the same buffer, so several certificates give
     * concatenated reports and an empty list gives an empty string. mathResult and offlineResult
     * are set to the fixed values ok and valid, not computed from the certificate.
     */
    public static String processInspectionReportTemplate(List<VerificationUtil.MessageCertificate> signatureCertificates, Date receptionTime) throws TemplateException, IOException {
        LOG.info("");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        for (VerificationUtil.MessageCertificate sc : signatureCertificates) {
            Template templateInspectionReport = cfg.getTemplate("inspectionReport.ftl");
            X509Certificate signCert = sc.getCert();
            Map<String, Object> mapping = new HashMap<>();
            // Issuer is given as an RFC 2253 string and the serial number in decimal.
            mapping.put("issuerName", signCert.getIssuerX500Principal().getName("RFC2253"));
            mapping.put("serialNumber", signCert.getSerialNumber().toString());
            mapping.put("mathResult", "ok");
            mapping.put("offlineResult", "valid");
            // Same time rule as in processOSCIContentDataTemplate: empty when null, CET otherwise.
            StringBuffer strBuff = new StringBuffer();
            if (receptionTime != null) {
                StdDateFormat stdDateFormat = new StdDateFormat().withTimeZone(TimeZone.getTimeZone("CET"));
                stdDateFormat.format(receptionTime, strBuff, null);
            }
            mapping.put("creationTime", strBuff.toString());
            templateInspectionReport.process(mapping, writer);
        }
        return out.toString("UTF-8");
    }
}

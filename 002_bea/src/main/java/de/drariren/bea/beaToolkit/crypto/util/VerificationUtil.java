/*
 * Rebuilds an OSCI message file from a decrypted message object. createOSCIMessage scans the
 * message XML for xmldsig Signature elements. For each one it records attachment digest values and
 * looks up a signer certificate. It then decrypts each attachment with an AES key unwrapped by the
 * caller's handler, writes it into a per-message temp folder and resolves the originator,
 * signature and addressee certificates. createOSCI renders templates into a buffer, and
 * replacePlaceholders writes that buffer to the final file, splicing in file contents where
 * marked.
 */
package de.drariren.bea.beaToolkit.crypto.util;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.commons.base64.Base64;
import de.dalrefen.gov2.server.fastsoap.XmlTagExtractor;
import de.brak.bea.application.dto.encryption.EncryptedObject;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.crypto.HandleCrypto;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.crypto.sign.MIMEAttachment;
import de.drariren.bea.beaToolkit.crypto.sign.TemplateProcessor;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.beaToolkit.io.Utils;
import de.drariren.bea.beaToolkit.validator.SignatureValidator;

import freemarker.template.TemplateException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerificationUtil {

  private static final Logger LOG = LogManager.getLogger(VerificationUtil.class);
  /**
   * Non-greedy matching with DOTALL removes each EncryptedData element separately, even across
   * line breaks, instead of one match spanning from the first opening tag to the last closing tag.
   */
  private static final Pattern XMLENC_PATTERN = Pattern.compile("<xenc:EncryptedData.*?</xenc:EncryptedData>",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static VerificationUtil instance;

  /**
   * Lazy creation is synchronized so concurrent first callers share one instance; the object holds
   * no per-call state.
   */
  public synchronized static VerificationUtil getInstance() {
    if (instance == null) {
      instance = new VerificationUtil();
    }
    return instance;
  }

  private VerificationUtil() {
  }

  /**
   * Returns the first encrypted object whose enc_name equals the given name, or null when none
   * matches; a null name throws NullPointerException from equals.
   */
  public EncryptedObject getEncObject(String encObjectName, MessageDTO message) {
    LOG.info("search for: " + encObjectName);
    for (EncryptedObject encOnj : message.getEncryptedObject()) {
      LOG.info("found: " + encOnj.getEnc_name());
      if (encObjectName.equals(encOnj.getEnc_name())) {
        return encOnj;
      }
    }
    return null;
  }

  public OSCIMessage createOSCIMessage(MessageDTO messageDTO, EncryptedObject encryptedObject,
      AESHandler cachedAesHandler, String sessionID) throws Exception {

    String messageID = messageDTO.getMessageId().toString();
    LOG.info("verify signed message " + messageID);
    File tempFolder = getTempFolder(messageID);

    OSCIMessage result = new OSCIMessage();
    String messageXML = new String(encryptedObject.getEnc_data(), BeaToolkitContext.getInstance().getDefaultEncoding());

    List<SignatureCertificate> authors = new ArrayList<SignatureCertificate>();
    // Each search starts one character past the previous match, and the loop ends once the
    // extractor reports a negative position.
    int pos = 0;
    while (pos >= 0) {
      XmlTagExtractor.TagDescription signatureTagDescription =
          XmlTagExtractor.extract(messageXML, "Signature", pos + 1,
              Collections.singletonList("http://www.w3.org/2000/09/xmldsig#"));
      pos = signatureTagDescription.pos;
      if (signatureTagDescription.content != null) {
        // Runs once per Signature found, and each run overwrites the hash value of every
        // attachment, so the references of the last signature decide the final values.
        fillAttachmentHashValues(messageXML, pos, messageDTO);
        SignatureCertificate signatureCertificate = extractSignCertificate(messageDTO, signatureTagDescription.content);
        if (signatureCertificate != null) {
          authors.add(signatureCertificate);
        }
      }
    }

    if (authors.isEmpty()) {
      LOG.info("die OSCI-Nachricht ist nicht signiert.");
    }

    List<MIMEAttachment> mimeAttachments = new ArrayList<MIMEAttachment>();

    // Decrypt AES key
    EncryptedDataDTO encMessageKey = messageDTO.getEncryptedObject()[0].getEncKeyInfo()[0].getEncKey();
    AESHandler aesHandler = new AESHandler(cachedAesHandler.decrypt(encMessageKey));
    if (messageDTO.getAttachments() != null) {
      for (AttachmentDTO attachment : messageDTO.getAttachments()) {
        // The message-level algorithm is copied onto each attachment before the GCM check, so that
        // check depends only on the message setting.
        attachment.setSymEncAlgorithm(messageDTO.getSymEncAlgorithm());
        String encSymAlgo = attachment.getSymEncAlgorithm();
        InputStream isIn = null;
        // For algorithms ending in "gcm" the separately stored tag is appended to the ciphertext
        // stream, so the decryptor sees ciphertext followed by tag.
        if (null != encSymAlgo && encSymAlgo.endsWith("gcm")) {
          isIn = new HandleCrypto.TagAppendingInputStream(new ByteArrayInputStream(attachment.getData()),
              attachment.getTag());
        } else {
          isIn = new ByteArrayInputStream(attachment.getData());
        }
        InputStream is = aesHandler.decrypt(attachment.getIv(), isIn, attachment.getSymEncAlgorithm());
        // Throws IOException for a reference that escapes the temp folder, which aborts the whole
        // message, including attachments already written.
        File file = resolveInFolder(tempFolder, attachment.getReference());
        // A failed mkdirs is only logged, and the copy below then fails with the IOException.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
          LOG.warn("could not create dir: " + file.getParentFile());
        }
        FileUtils.copyInputStreamToFile(is, file);
        result.addAttachment(file);
        // A second stream is opened on the plaintext file just written, so later template steps
        // read the decrypted content from disk.
        mimeAttachments.add(new MIMEAttachment(attachment.getReference(), new FileInputStream(file)));
      }
    }

    X509Certificate originatorCert = null;
    byte[] bytes = messageDTO.getMetaData().getOriginatorCertificate();
    if (bytes != null) {
      originatorCert = (X509Certificate) CertificateFactory.getInstance("X509")
          .generateCertificate(new ByteArrayInputStream(bytes));
    }
    // With no embedded originator certificate, the sender's certificate is used, either embedded
    // or loaded by safe ID; failures are logged and leave null.
    if (originatorCert == null) {
      originatorCert = getCertificate(messageDTO.getMetaData().getSender(), sessionID);
    }

    X509Certificate originatorSignatureCertificate = null;
    bytes = messageDTO.getMetaData().getOriginatorSignatureCertificate();
    if (bytes != null) {
      originatorSignatureCertificate = (X509Certificate) CertificateFactory.getInstance("X509")
          .generateCertificate(new ByteArrayInputStream(bytes));
    }

    X509Certificate addresseeCert = null;
    // The first addressee whose certificate can be resolved wins; addressees that fail are logged
    // and skipped.
    for (RecipientDTO recipientDTO : messageDTO.getMetaData().getAddressee()) {
      addresseeCert = getCertificate(recipientDTO, sessionID);
      if (addresseeCert != null)
        break;
    }
    // Also reached when every addressee lookup failed, not only for drafts; the originator
    // certificate then stands in.
    if (addresseeCert == null) {
      LOG.info("draft message -> receiver list is empty");
      addresseeCert = originatorCert;
    }

    String osciSubject = "";
    MessageDTO.OSCISubjectTypeDTO messageType = messageDTO.getOsciSubject();
    if (messageType != null) {
      osciSubject = messageType.getDisplayName();
    }

    // The OSCI file is written into the same per-message folder that holds the decrypted
    // attachments.
    File osciFile = new File(tempFolder, messageID + ".xml");
    createOSCI(messageXML, mimeAttachments, authors, originatorCert, originatorSignatureCertificate, addresseeCert,
        messageDTO.getOsciMessageId(), messageDTO.getMetaData().getReceptionTime(), osciSubject, messageID, osciFile);

    result.setOsciFile(osciFile);

    return result;
  }

  /**
   * Builds the folder as temp/create-osci/<messageId>. File.delete only removes a file or an empty
   * directory, so a folder left with content stays in place. mkdirs then returns false, which is
   * only logged.
   */
  private File getTempFolder(String messageId) {
    File temp = Utils.getTempFolder();
    File result = new File(temp, "create-osci");
    result = new File(result, messageId);

    if (result.exists()) {
      if (!result.delete()) {
        LOG.debug("could not delete file: " + result);
      }
    }

    if (!result.mkdirs()) {
      LOG.debug("could not create folder: " + result);
    }

    return result;
  }

  /**
   * Canonical paths resolve ".." and symbolic links before the check. For example, "../x" resolves
   * outside the folder and is rejected, and "." resolves to the folder itself and is also
   * rejected. Path.startsWith compares whole name elements, so a sibling such as ".../abc-2" does
   * not count as inside ".../abc".
   */
  private File resolveInFolder(File folder, String name) throws IOException {
    File file = new File(folder, name);
    Path folderPath = folder.getCanonicalFile().toPath();
    Path filePath = file.getCanonicalFile().toPath();
    if (!filePath.startsWith(folderPath) || filePath.equals(folderPath)) {
      throw new IOException("attachment reference points outside of folder: " + name);
    }
    return file;
  }

  /**
   * Embedded certificate bytes take precedence over a server lookup by safe ID. Parse or lookup
   * errors are logged and yield null instead of propagating.
   */
  private X509Certificate getCertificate(RecipientDTO recipient, String sessionID) {
    try {
      if (recipient.getCertificate() != null) {
        return (X509Certificate) CertificateFactory.getInstance("X509")
            .generateCertificate(new ByteArrayInputStream(recipient.getCertificate()));
      } else {
        return (X509Certificate) CertificateFactory.getInstance("X509")
            .generateCertificate(new ByteArrayInputStream(getCertificate(recipient.getSafeId(), sessionID)));
      }
    } catch (CertificateException | BeaException e) {
      LOG.error(e.toString(), e);
    }
    return null;
  }

  private byte[] getCertificate(String safeID, String sessionID) throws BeaException {
    byte[] result = CommunicatorFactory.getCommunicator().loadCertificate(safeID, sessionID);
    return result;
  }

  /**
   * The reference id taken from the Signature element is the key into the message's certificate
   * map. A signature without a mapped certificate returns null and is not counted as an author.
   * Parsing uses the toolkit's security provider, unlike the other certificate parses in this
   * class.
   */
  private SignatureCertificate extractSignCertificate(MessageDTO messageDTO, String signatureTagXML)
      throws CertificateException {

    String signaturReferenz = SignatureValidator.getSignatureReference(signatureTagXML);
    Optional<Map.Entry<String, byte[]>> signCert = messageDTO.getCertificateMap().entrySet().stream()
        .filter(certEntry -> certEntry.getKey().equals(signaturReferenz))
        .findAny();

    if (!signCert.isPresent()) {
      return null;
    }

    X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X509",
        BeaToolkitContext.getSecurityProvider()).generateCertificate(
            new ByteArrayInputStream(signCert.get().getValue()));
    return new SignatureCertificate(signaturReferenz, cert);
  }

  private void fillAttachmentHashValues(String xml, int pos, MessageDTO messageDTO) {
    LOG.info("" + messageDTO.getMessageId());
    Map<String, String> attachmentRefHashes = new HashMap<String, String>();

    int newPos = pos;
    // The condition tests the unchanged pos parameter, so the loop actually ends at the break
    // below, when no further Reference element is found.
    while (pos >= 0) {
      XmlTagExtractor.TagDescription referenceTagDescription =
          XmlTagExtractor.extract(xml, "Reference", newPos + 1,
              Collections.singletonList("http://www.w3.org/2000/09/xmldsig#"));
      newPos = referenceTagDescription.pos;

      if (referenceTagDescription.content != null) {
        String attachmentName = referenceTagDescription.attributes.get("URI");
        // The digest is the first DigestValue after the current Reference start, which relies on
        // each Reference containing its own DigestValue.
        XmlTagExtractor.TagDescription hashTagDescription =
            XmlTagExtractor.extract(xml, "DigestValue", newPos + 1,
                Collections.singletonList("http://www.w3.org/2000/09/xmldsig#"));
        String hashValue = hashTagDescription.content;

        // Only content-id URIs are kept, with the "cid:" prefix removed. For example, "cid:att1"
        // is stored under key "att1" and later matched against an attachment reference "att1". A
        // repeated reference overwrites the earlier hash.
        if ( (attachmentName != null) && attachmentName.startsWith("cid:")) {
          if (hashValue != null) {
            attachmentRefHashes.put(attachmentName.substring(4), hashValue);
          } else {
            LOG.error("Fehler beim Einlesen der Attachment-Hash " + attachmentName);
          }
        }
      } else {
        break;
      }
    }

    if (messageDTO.getAttachments() != null) {
      // Every attachment is assigned, so one with no matching reference gets a null hash.
      messageDTO.getAttachments()
          .forEach(attachment -> attachment.setHashValue(attachmentRefHashes.get(attachment.getReference())));
    }

  }

  /**
   * Strips the XML, writes out the attachments and builds the certificate list for the inspection
   * report. That list holds the authors plus the transport signature certificate, under the id
   * "originatorTransportsignatur". The list and the data are then rendered into the OSCI content
   * template.
   */
  private void createOSCI(String xml, List<MIMEAttachment> attachments, List<SignatureCertificate> authors,
      X509Certificate originatorCert, X509Certificate originatorTransportsignatur, X509Certificate addresseeCert,
      String osciMessageId,
      Date receptionTime, String oscisubject, String messageID, File osciFile)
      throws IOException, CertificateEncodingException {

    String tmpXML = prepareOSCIMessage(xml);
    dumpUnencryptedAttachments(attachments);

    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    try {
      String inspectionReportXML = "";
      String originatorTransportsignaturBase64 = "";

      List<SignatureCertificate> reportCertificates = new ArrayList<SignatureCertificate>();
      if (!authors.isEmpty()) {
        reportCertificates.addAll(authors);
      }
      if (originatorTransportsignatur != null) {
        SignatureCertificate sc = new SignatureCertificate("originatorTransportsignatur", originatorTransportsignatur);
        reportCertificates.add(sc);

        originatorTransportsignaturBase64 = Base64.toBase64String(originatorTransportsignatur.getEncoded());
      }
      if (!reportCertificates.isEmpty()) {
        // The report stays an empty string when there is neither an author nor a transport
        // signature certificate.
        inspectionReportXML = TemplateProcessor.processInspectionReportTemplate(reportCertificates, receptionTime);
      }

      // The OSCI message id is preferred, and the internal message id is used only when it is
      // null; either is encoded with the default encoding and then Base64.
      byte[] bytes = osciMessageId == null ? messageID.getBytes(BeaToolkitContext.getInstance().getDefaultEncoding())
          : osciMessageId.getBytes(BeaToolkitContext.getInstance().getDefaultEncoding());
      String messageId = Base64.toBase64String(bytes);

      byteOutputStream = TemplateProcessor.processOSCIContentDataTemplate(
          tmpXML,
          authors,
          Base64.toBase64String(originatorCert.getEncoded()),
          originatorTransportsignaturBase64,
          Base64.toBase64String(addresseeCert.getEncoded()),
          messageId,
          inspectionReportXML,
          receptionTime, oscisubject, attachments);

    } catch (TemplateException e) {
      LOG.error(e.toString(), e);
      // Template failures are logged and rethrown as IOException, so callers handle a single
      // checked failure type for output.
      throw new IOException(e);
    }

    replacePlaceholders(osciFile, byteOutputStream.toByteArray());
  }

  /**
   * write all unencrypted attachments to the temporary directory
   * 
   * @param attachments must not be <code>null</code>
   */
  private void dumpUnencryptedAttachments(List<MIMEAttachment> attachments) throws IOException {
    for (MIMEAttachment attachment : attachments) {
      attachment.dump();
    }
  }

  /**
   * 
   * @param xml must not be <code>null</code>
   * @return the OSCI message without some encrypted data
   */
  private String prepareOSCIMessage(String xml) {
    // Drops everything up to the first '>' when the text starts with an XML declaration, so the
    // result can be embedded inside the template.
    String tmpXML = xml;
    if (tmpXML.startsWith("<?xml")) {
      tmpXML = tmpXML.substring(tmpXML.indexOf(">") + 1);
    }

    tmpXML = XMLENC_PATTERN.matcher(tmpXML).replaceAll("");
    return tmpXML;
  }

  /**
   * the given file is filled with the processed input stream (placeholders are replaced)
   * 
   * @param osciFile must not be <code>null</code>
   * @param osciPlaceholderBytes must not be <code>null</code>
   * @throws IOException failed to read filled stream
   */
  private void replacePlaceholders(File osciFile, byte[] osciPlaceholderBytes) throws IOException {

    Path osciMessage = Paths.get(osciFile.toURI());;
    // The placeholder must fill the whole line, apart from trailing whitespace, because matches()
    // is used. Group 1 is taken as a file path whose raw bytes are copied in unchanged. For
    // example, a line #"DUMPEDATTACHMENT"#a.bin#"DUMPEDATTACHMENT"# is replaced by the contents of
    // a.bin.
    Pattern MIME_PLACEHOLDER = Pattern.compile("#\"DUMPEDATTACHMENT\"#(.+?)#\"DUMPEDATTACHMENT\"#\\s*");

    try (ByteArrayInputStream bais = new ByteArrayInputStream(osciPlaceholderBytes);
        BufferedReader buffer = new BufferedReader(new InputStreamReader(bais, "UTF-8"));
        OutputStream out = Files.newOutputStream(osciMessage);) {

      String line;
      while ( (line = buffer.readLine()) != null) {

        Matcher m = MIME_PLACEHOLDER.matcher(line);
        if (m.matches()) {
          Files.copy(Paths.get(m.group(1)), out);
        } else {
          out.write(line.getBytes("UTF-8"));
        }
        // readLine drops the original line terminators, so every output line, including a spliced
        // file's content, ends with CRLF.
        out.write("\r\n".getBytes("UTF-8"));
      }
    }
  }

  /**
   * Result holder for the written OSCI file and the decrypted attachment files; getAttachments
   * returns the live list.
   */
  public static class OSCIMessage {

    File osciFile;
    List<File> attachments = new ArrayList<File>();

    public File getOsciFile() {
      return osciFile;
    }

    public void setOsciFile(File file) {
      osciFile = file;
    }

    public List<File> getAttachments() {
      return attachments;
    }

    public void addAttachment(File file) {
      attachments.add(file);
    }
  }

  /**
   * Pairs a signature reference id with its certificate; the transport signature uses the fixed id
   * "originatorTransportsignatur".
   */
  public static class SignatureCertificate {

    final String refId;
    final X509Certificate cert;

    public SignatureCertificate(String refId, X509Certificate cert) {
      super();
      this.refId = refId;
      this.cert = cert;
    }

    public String getRefId() {
      return refId;
    }

    public X509Certificate getCert() {
      return cert;
    }

    /**
     * Any conversion failure is logged and yields null, so callers must handle a missing flat
     * form.
     */
    public FlatCertificate getFlatCertificate() {
      try {
        Certificate certificate = Certificate.forX509(cert);
        return certificate;
      } catch (Exception e) {
        LOG.error(e.toString(), e);
      }
      return null;
    }
  }

}

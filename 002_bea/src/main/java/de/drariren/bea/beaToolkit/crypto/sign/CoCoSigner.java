/*
 * Produces a signed content container by digesting every content and attachment entry found in the
 * document with SHA-256, rendering a SignedInfo template and signing its bytes with the given key.
 * It then renders a Signature element and splices it into the serialized document just before the
 * closing ContentContainer tag. The signature algorithm is chosen by the key's algorithm name plus
 * the suffix from getKeySuffix; that combined key is looked up in two maps that must share keys.
 * The stream overload only parses the input and delegates. ContentData and AttachmentData pair an
 * id with its DOM element.
 */
package de.drariren.bea.beaToolkit.crypto.sign;

import de.dalrefen.basecard.common.crypto.Algorithm;
import de.dalrefen.basecard.common.crypto.UsageRelated;
import de.dalrefen.commons.base64.Base64;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.util.XML;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xml.security.Init;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Signierer für CoCo.
*/

public class CoCoSigner
{
  /**
   * JCA signature names keyed by key algorithm plus suffix; a combination missing here yields null
   * from get.
   */
  private static final Map<String, String> SIGNATURE_ALGORITHM_BY_KEY = new HashMap();
  /**
   * XML signature URIs for the same keys as the map above; each pair must name the same scheme,
   * because the URI is declared in SignedInfo while the JCA name computes the value.
   */
  private static final Map<String, String> XML_SIGNATURE_ALGORITHM_BY_KEY = new HashMap();

  private static final String HASH_ALGORITHM = "SHA-256";

  Logger LOG = LogManager.getLogger(CoCoSigner.class);

  static
  {
    // Initializes the Apache XML Security library once per class load, before any signing.
    Init.init();

    
    SIGNATURE_ALGORITHM_BY_KEY.put("RSA", "SHA256withRSAandMGF1");
    SIGNATURE_ALGORITHM_BY_KEY.put("RSAold", "SHA256withRSA");
    SIGNATURE_ALGORITHM_BY_KEY.put("EC", "SHA256withCVC-ECDSA");
    
    XML_SIGNATURE_ALGORITHM_BY_KEY.put("RSA", "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1");
    XML_SIGNATURE_ALGORITHM_BY_KEY.put("RSAold", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
    XML_SIGNATURE_ALGORITHM_BY_KEY.put("EC", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
  }

  public void signCoco(Document doc, OutputStream out, PrivateKey key, String signaturCertificateReferenz, List<Attachment> attachments) throws Exception
  {
    // Signaturalgorithmus fuer key bestimmen
    String algkey = key.getAlgorithm() + getKeySuffix(key);
        
    List<ContentData> contentDataList = CoCoUtils.getContentData(doc);

    List<Content> contents = new ArrayList<>();
    // Collects matched attachments in document order; unmatched caller attachments are appended
    // after the loop.
    List<Attachment> attachmentsCopy = new ArrayList<>();

    // The label lets a match skip straight to the next entry, so the warning below is logged only
    // when nothing matched.
    contentLoop:
    for (ContentData contentData : contentDataList)
    {
      if (contentData instanceof AttachmentData)
      {
        AttachmentData attachmentdata = (AttachmentData)contentData;

        String name = attachmentdata.getId();

        for (Attachment content : attachments)
        {
          // The first attachment whose name equals the entry id wins; a later duplicate name is
          // left for the unmatched tail.
          if (name.equals(content.getName()))
          {
            LOG.debug("Found matching attachment with name '" + name + "' for signing.");
            String element_digest;

            Element element = attachmentdata.getElement();
            // The digest is taken over a rebuilt, empty osci:Content element with fixed namespace
            // declarations in a fixed order, not over the DOM serialization, so the verifier must
            // rebuild exactly this string.
            String namespaces = " xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:osci=\"http://www.osci.de/2002/04/osci\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";                    
            String attachment_id = element.getAttribute("Id");
                    String attachment_href = element.getAttribute("href");
                    String nodeAsString = "<osci:Content" + namespaces + " Id=\"" + attachment_id + "\" href=\"" + attachment_href + "\"></osci:Content>";
            // Encoded with the configured default encoding, not fixed UTF-8.
            byte[] nodeBytes = nodeAsString.getBytes(BeaToolkitContext.getInstance().getDefaultEncoding());
            element_digest = CoCoUtils.getBase64Digest(nodeBytes, HASH_ALGORITHM);
            
            // Mutates the caller's Attachment object.
            content.setElementDigest(element_digest);

            attachmentsCopy.add(content);
            continue contentLoop;
          }
        }
        // Such an entry contributes no digest to SignedInfo.
        LOG.warn("No matching attachment for name '" + name + "' found inside attachment map '" + attachments + "'.");

      }
      else
      {
        Element element = contentData.getElement();
        
        // The text is trimmed before Base64 decoding, and the digest covers the decoded bytes, not
        // the text.
        String textContent = element.getTextContent().trim();
        
        byte[] binary = Base64.toBinary(textContent);

        LOG.debug("Found content with name '" + contentData.getId() + "' for signing.");

        contents.add(new Content(contentData.getId(), CoCoUtils.getBase64Digest(binary, HASH_ALGORITHM)));
      }
    }

    // Removes matched items from the caller's list, which must therefore be modifiable. Example: a
    // caller list [A,B,C] and a document referencing C then A yield attachmentsCopy [C,A,B], and
    // the caller's list becomes [B].
    attachments.removeAll(attachmentsCopy);
    attachmentsCopy.addAll(attachments);

    ByteArrayOutputStream signedInfo = new ByteArrayOutputStream();

    // SignedInfo Template anlegen
    TemplateProcessor.processSignatureInfoTemplate(signedInfo, contents, attachmentsCopy, XML_SIGNATURE_ALGORITHM_BY_KEY.get(algkey));
    // The template closes its writer, so signedInfo is fully flushed before these bytes are taken.
    byte[] signedInfoBytes = signedInfo.toByteArray();

    // Signatur erzeugen
    LOG.info("key.getAlgorithm():" + key.getAlgorithm());

    // Example: an OCF RSA key whose suffix is "old" gives "RSAold", which maps to SHA256withRSA.
    Signature sigInstance = Signature.getInstance(SIGNATURE_ALGORITHM_BY_KEY.get(algkey));
    
    sigInstance.initSign(key);
    sigInstance.update(signedInfoBytes);
    byte[] sign = sigInstance.sign();

    // SignatureTemplate anlegen
    ByteArrayOutputStream signatureOut = new ByteArrayOutputStream();
    // The same SignedInfo text that was signed is embedded, decoded as UTF-8 to match how the
    // template wrote it.
    TemplateProcessor.processSignatureTemplate(signatureOut, Base64.toBase64String(sign), signaturCertificateReferenz, signedInfo.toString("UTF-8"));

    // Signatur vor dem Ende des ContentContainers einsetzen
    TransformerFactory tf = TransformerFactory.newInstance();
    XML.setFeatures(tf);
    Transformer trans = tf.newTransformer();

    ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
    trans.transform(new DOMSource(doc), new StreamResult(tempOut));
    String tempOutStr = tempOut.toString("UTF-8");

    // Splits at the first closing ContentContainer tag; if it is absent, indexOf returns -1 and
    // substring throws.
    String tempBeforeSignature = tempOutStr.substring(0, tempOutStr.indexOf("</osci:ContentContainer>"));
    String tempAfterSignature = tempOutStr.substring(tempOutStr.indexOf("</osci:ContentContainer>"));

    // The document halves use the default encoding while the signature bytes are UTF-8.
    out.write(tempBeforeSignature.getBytes(BeaToolkitContext.getInstance().getDefaultEncoding()));
    out.write(signatureOut.toByteArray());
    out.write(tempAfterSignature.getBytes(BeaToolkitContext.getInstance().getDefaultEncoding()));

    // The caller's output stream is closed here.
    out.close();
  }

  /**
   * Returns "old" only for an OCF RSA key whose recommended signature algorithm names neither MGF1
   * nor PSS, when the configured scheme is not "PSS"; every other key gets "", selecting the plain
   * "RSA" or "EC" entry.
   */
  private String getKeySuffix(PrivateKey key)
  {
    if (!(key instanceof OCFPrivateKey))
      return "";

    // EC
    if ("EC".equals(key.getAlgorithm()))
      return "";

    // RSA
    OCFPrivateKey ocfKey = (OCFPrivateKey)key;
    Algorithm<OCFPrivateKey, ?> recommendedAlgorithm = ocfKey.getRecommendedAlgorithm(UsageRelated.Usage.SIGNATURE);
    
    if (recommendedAlgorithm.getAlgorithmName().contains("MGF1")||recommendedAlgorithm.getAlgorithmName().contains("PSS"))
    {
      return "";
    }
    else
    {
      // ohne MGF1/PSS im Schluessel entscheidet das konfigurierte Signaturschema
      if (BeaToolkitContext.getInstance().getSignatureSchemeJCEJCA().equals("PSS"))
      {
        return "";
      }
      else
      {
        return "old";
      }
    }
  }


  /**
   * Parses the stream into a DOM document and delegates; parse failures propagate unchanged.
   */
  public void signCoco(InputStream input, OutputStream out, PrivateKey key, String signaturCertificateReferenz, List<Attachment> attachments) throws Exception
  {
    Document document = CoCoUtils.getDocument(input);
    signCoco(document, out, key, signaturCertificateReferenz, attachments);
  }


  /**
   * externalId is read only by toString in this class.
   */
  static class AttachmentData extends ContentData
  {
    String externalId;


    public AttachmentData(String id, String externalId, Element elem)
    {
      super(id, elem);
      this.externalId = externalId;
    }


    public String getExternalId()
    {
      return externalId;
    }

    @Override
    public String toString()
    {
      return "[Attachment] id: " + id + " | externalId: " + externalId;
    }
  }

  static class ContentData
  {
    String id;

    Element elem;

    public ContentData(String id, Element elem)
    {
      this.id = id;
      this.elem = elem;
    }

    public String getId()
    {
      return id;
    }

    public Element getElement()
    {
      return elem;
    }

    @Override
    public String toString()
    {
      return "[ContentData] id: " + id;
    }
  }
}

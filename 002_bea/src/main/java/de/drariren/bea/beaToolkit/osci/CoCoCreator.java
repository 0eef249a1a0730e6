/*
 * Builds container documents as byte arrays by filling placeholders in an XML template that is
 * read once from the resource emptyCoco.xml. Each public builder first makes sure the template is
 * loaded. It then replaces #COCONAME with the given name and #CONTENT with one or more
 * Base64Content elements, plus encrypted-data references for attachments. Payload text and the
 * finished document are both encoded with the encoding configured on the toolkit context.
 */
package de.drariren.bea.beaToolkit.osci;

import de.dalrefen.commons.base64.Base64;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.io.ResourceHandler;
import de.drariren.bea.beaToolkit.osci.model.CoCoDescription;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

@SuppressWarnings("javadoc")
public class CoCoCreator {


    /**
     * Cached template text. It is null until initTemplateCoco first runs, and is then shared by
     * every call for the life of the class.
     */
    private static String templateCoco;
    /**
     * One inline part: #CONTENTID becomes its Id and #PAYLOAD its Base64 text, so id x with
     * payload abc gives Id="x" and body YWJj.
     */
    private static String container = "<osci:Base64Content Id=\"#CONTENTID\">#PAYLOAD</osci:Base64Content>";
    /**
     * Reference block for one attachment. String.replace fills every occurrence, so the one
     * reference name lands in the Id, href, EncryptedData Id and CipherReference URI. The key
     * placeholder starts with & instead of #.
     */
    private static String attachmentConent =
    "<osci:Content xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:osci=\"http://www.osci.de/2002/04/osci\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" Id=\"#ATTACHMENT_REF_NAME\" href=\"cid:#ATTACHMENT_REF_NAME\"></osci:Content>" +
    "<xenc:EncryptedData Id=\"Attachment#ATTACHMENT_REF_NAME\" MimeType=\"text/xml\"><xenc:EncryptionMethod Algorithm=\"#ATTACHMENT_SYMCIPHERALGO\"></xenc:EncryptionMethod>" +
    "<ds:KeyInfo><ds:MgmtData>&ATTACHMENT_REF_SYMKEY</ds:MgmtData></ds:KeyInfo>" +
    "<xenc:CipherData><xenc:CipherReference URI=\"cid:#ATTACHMENT_REF_NAME\"><xenc:Transforms><ds:Transform Algorithm=\"http://www.w3.org/2000/09/xmldsig#base64\"></ds:Transform></xenc:Transforms></xenc:CipherReference></xenc:CipherData></xenc:EncryptedData>";

    /**
     * Dieses Verfahren dient zur Erstellung eines CoCos von einem OSCI-Objekt
     * @param cocoName
     * @param payload
     * @return coco
     * @throws JAXBException
     * @throws IOException
     */
    public static byte[] getCoco(final String cocoName, final Object payload) throws JAXBException, IOException {
        // Serializes the object with the context's writeValueAsString, encodes that text in the
        // default encoding, Base64-encodes the bytes and wraps them as the only part under the
        // fixed id beaMessage.json.
        initTemplateCoco();

        String content = Base64.toBase64String(BeaToolkitContext.getInstance().getJackson().writeValueAsString(payload).
                        getBytes(BeaToolkitContext.getInstance().getDefaultEncoding()
                                ));
        return templateCoco.
                        replace("#COCONAME", cocoName).
                        replace("#CONTENT", container.replace("#CONTENTID", "beaMessage.json").
                                        replace("#PAYLOAD", content)).
                        getBytes(BeaToolkitContext.getInstance().getDefaultEncoding());
    }

    /**
     * Concatenates parts in order: every description as an inline Base64 part, then every
     * attachment as a reference carrying the algorithm and its Base64 key. A null list is skipped,
     * and if both are null the template gets empty content. Attachment order follows the set's
     * iteration order.
     */
    public static byte[] getCocoByDescriptions(final String cocoName,
                                               final List<CoCoDescription> descriptions,
                                               final Set<AttachmentDTO> attachmentList,
                                               final String symCipherAlgo) throws IOException {
        initTemplateCoco();
        StringBuilder content = new StringBuilder();

        if (descriptions != null) {
            for (CoCoDescription coCoDescription : descriptions) {
                content.append(container.
                                replace("#CONTENTID", coCoDescription.getContentId()).
                                replace("#PAYLOAD", Base64.toBase64String(coCoDescription.getContent())));
            }
        }

        if (attachmentList != null) {
            for (AttachmentDTO attachment : attachmentList) {
                content.append(attachmentConent.
                                replace("#ATTACHMENT_REF_NAME", attachment.getReference()).
                                replace("#ATTACHMENT_SYMCIPHERALGO", symCipherAlgo).
                                replace("&ATTACHMENT_REF_SYMKEY", Base64.toBase64String(attachment.getKey()))
                                );
            }
        }

        String result = templateCoco.
                        replace("#COCONAME", cocoName).
                        replace("#CONTENT", content.toString());
        return result.getBytes(BeaToolkitContext.getInstance().getDefaultEncoding());
    }


    /**
     * Same as the object variant, but the caller supplies the content id, and the payload text is
     * encoded directly instead of being serialized.
     */
    public static byte[] getCoco(final String cocoName, final String contentId, final String payload) throws JAXBException, IOException {
        initTemplateCoco();

        String content = Base64.toBase64String(payload.getBytes(BeaToolkitContext.getInstance().getDefaultEncoding()));
        return templateCoco.
                        replace("#COCONAME", cocoName).
                        replace("#CONTENT", container.replace("#CONTENTID", contentId).
                                        replace("#PAYLOAD", content)).
                        getBytes(BeaToolkitContext.getInstance().getDefaultEncoding());
    }

    /**
     * Reads the resource only while the cache is empty, so later calls reuse the first result.
     */
    public static void initTemplateCoco() throws IOException {
        if (templateCoco == null) {
            templateCoco = ResourceHandler.getResourceAsString("emptyCoco.xml");
        }
    }



}

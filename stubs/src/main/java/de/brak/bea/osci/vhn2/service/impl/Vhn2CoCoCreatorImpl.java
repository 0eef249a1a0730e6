// Stand-in for the OSCI/VHN2 library's content container builder (outside library, not served): builds the OSCI content container XML with DOM.
package de.brak.bea.osci.vhn2.service.impl;

import de.brak.bea.osci.model.CoCoAttachmentMetaData;
import de.brak.bea.osci.vhn2.service.Vhn2CoCoCreator;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Vhn2CoCoCreatorImpl implements Vhn2CoCoCreator {

    private static final String OSCI = "http://www.osci.de/2002/04/osci";
    private static final String DS = "http://www.w3.org/2000/09/xmldsig#";
    private static final String XENC = "http://www.w3.org/2001/04/xmlenc#";

    private final Charset charset;

    public Vhn2CoCoCreatorImpl(Charset charset) {
        this.charset = charset;
    }

    /**
     * Per attachment an osci:Content pointing to cid:reference and an xenc:EncryptedData with the cipher
     * algorithm and the attachment key (Base64 in ds:MgmtData), as the project's CoCoCreator writes them.
     */
    @Override
    public byte[] getProjectCoco(List<CoCoAttachmentMetaData> attachments, String symEncAlgorithm) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().newDocument();
            Element container = doc.createElementNS(OSCI, "osci:ContentContainer");
            container.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:ds", DS);
            container.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xenc", XENC);
            doc.appendChild(container);
            for (CoCoAttachmentMetaData attachment : attachments) {
                String ref = attachment.getReference();
                Element content = add(container, OSCI, "osci:Content");
                content.setAttribute("Id", ref);
                content.setAttribute("href", "cid:" + ref);
                Element encrypted = add(container, XENC, "xenc:EncryptedData");
                encrypted.setAttribute("Id", "Attachment" + ref);
                encrypted.setAttribute("MimeType", "text/xml");
                add(encrypted, XENC, "xenc:EncryptionMethod").setAttribute("Algorithm", symEncAlgorithm);
                add(add(encrypted, DS, "ds:KeyInfo"), DS, "ds:MgmtData")
                        .setTextContent(Base64.getEncoder().encodeToString(attachment.getKey()));
                Element reference = add(add(encrypted, XENC, "xenc:CipherData"), XENC, "xenc:CipherReference");
                reference.setAttribute("URI", "cid:" + ref);
                add(add(reference, XENC, "xenc:Transforms"), DS, "ds:Transform")
                        .setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#base64");
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, charset.name());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IllegalStateException("content container cannot be written", e);
        }
    }

    private static Element add(Element parent, String namespace, String name) {
        Element child = parent.getOwnerDocument().createElementNS(namespace, name);
        parent.appendChild(child);
        return child;
    }
}

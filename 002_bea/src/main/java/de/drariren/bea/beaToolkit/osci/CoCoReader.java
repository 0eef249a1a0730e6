/*
 * Parses a container document at construction time into a map from each Base64Content Id to its
 * decoded, trimmed XML text. Later lookups read only that map. They return either the raw text or
 * the text unmarshalled into a JAXB class through a StAX reader with DTDs and external entities
 * turned off.
 */
package de.drariren.bea.beaToolkit.osci;

import de.dalrefen.commons.base64.Base64;
import de.dalrefen.gov2.server.fastsoap.XmlTagExtractor;
import de.drariren.bea.beaToolkit.BeaToolkitContext;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Die Klasse ermöglicht das Auslesen aus einem Coco-Object
 *
 */

public class CoCoReader {

    private byte[] coco;
    private Map<String, String> xmlContent = new HashMap<String, String>();

    public CoCoReader(final byte[] coco) throws IOException {
        // Keeps its own copy, so later changes to the caller's array do not affect parsing.
        this.coco = coco == null ? null : Arrays.copyOf(coco, coco.length);
        readCoco();

    }

    private void readCoco() throws IOException {
        int pos = 0;
        while (true) {
            // Each pass decodes the whole document again and searches for the next Base64Content
            // element in the OSCI namespace, starting one past the previous hit. A negative
            // position means no element is left.
            XmlTagExtractor.TagDescription tagDescription = XmlTagExtractor.extract(new String(coco, BeaToolkitContext.getInstance().getDefaultEncoding()),
                            "Base64Content", pos + 1, Collections
                            .singletonList("http://www.osci.de/2002/04/osci"));

            pos = tagDescription.pos;

            if (pos < 0) {
                break;
            }

            String content = tagDescription.content;
            // A later part with the same Id replaces an earlier one in the map.
            String key = (String) tagDescription.attributes.get("Id");

            byte[] xml = Base64.toBinary(content);

            String encoding = "UTF-8";
            try {
                // The charset is read from the XML declaration in the first 100 bytes, so
                // encoding="iso-8859-1" yields ISO-8859-1. With no declaration, no encoding
                // attribute, single quotes or any error, the default UTF-8 stays.
                String header = new String(xml, 0, xml.length < 100 ? xml.length : 100);
                if (header.contains("?xml")) {
                    int stop = header.indexOf('>');
                    if (stop > 0)
                        header = header.substring(0, stop);

                    int start = header.indexOf("encoding");
                    if (start > 0)
                        start = header.indexOf('\"', start) + 1;

                    stop = header.indexOf('\"', start + 1);

                    if (start > 0 && stop > 0)
                        encoding = header.substring(start, stop).toUpperCase();
                }
            } catch (Exception ex) {

            }


            xmlContent.put(key, new String(xml, encoding).trim());


        }
    }

    public String getXmlContent(final String contentId) {
        return xmlContent.get(contentId);
    }

    /**
     * Because the cast is unchecked, a root of another type fails only where the caller uses the
     * result.
     */
    @SuppressWarnings("unchecked")
    public <T> T mapXmlContent(final String contentId, final Class<T> currentClass) throws JAXBException {

        JAXBContext jaxbContext = JAXBContext.newInstance(currentClass);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        StringReader reader = new StringReader(getXmlContent(contentId));
        XMLInputFactory xif = XMLInputFactory.newInstance();
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        try {
            return (T)unmarshaller.unmarshal(xif.createXMLStreamReader(reader));
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }

    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public Set<String> getContentIds() {
        return xmlContent.keySet();
    }
}

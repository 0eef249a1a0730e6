// Stand-in for the identity provider's XML part parser (outside library, not served): unmarshals the first matching element of a stream with JAXB over StAX.
package de.dalrefen.gov.autent.common;

import java.io.InputStream;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class XmlPartParser {

    private final Unmarshaller unmarshaller;
    private final String namespace;
    private final Set<String> localNames;
    private Object parsedObject;

    public XmlPartParser(String contextPath, ClassLoader classLoader, String namespace, String[] localNames)
            throws JAXBException {
        this.unmarshaller = JAXBContext.newInstance(contextPath, classLoader).createUnmarshaller();
        this.namespace = namespace;
        this.localNames = Set.of(localNames);
    }

    /** Unmarshals the first element with the namespace and one of the local names; nothing when none. */
    public void parse(InputStream in) throws Exception {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader reader = factory.createXMLStreamReader(in);
        try {
            while (reader.hasNext()) {
                if (reader.next() == XMLStreamConstants.START_ELEMENT
                        && namespace.equals(reader.getNamespaceURI()) && localNames.contains(reader.getLocalName())) {
                    parsedObject = unmarshaller.unmarshal(reader);
                    return;
                }
            }
        } finally {
            reader.close();
        }
    }

    public Object getParsedObject() {
        return parsedObject;
    }
}

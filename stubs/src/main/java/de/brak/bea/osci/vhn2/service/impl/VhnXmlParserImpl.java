// Stand-in for the OSCI/VHN2 library's VHN reader (outside library, not served): reads producers and the secure transmission flag with DOM and XPath.
package de.brak.bea.osci.vhn2.service.impl;

import de.brak.bea.osci.model.Producer;
import de.brak.bea.osci.vhn2.service.VhnXmlParser;
import de.brak.bea.osci.vhn2.xml.JaNeinType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VhnXmlParserImpl implements VhnXmlParser {

    private static final VhnXmlParser INSTANCE = new VhnXmlParserImpl();

    public static VhnXmlParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Optional<List<Object>> getProducerInformation(ByteArrayInputStream vhnXml) {
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            Document doc = parse(new InputSource(vhnXml));
            if (xpath.evaluate("/vhn/producers", doc, XPathConstants.NODE) == null) {
                return Optional.empty();
            }
            NodeList nodes = (NodeList) xpath.evaluate("/vhn/producers/producer", doc, XPathConstants.NODESET);
            List<Object> producers = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                Producer producer = new Producer();
                producer.setProductNameAndSofwareVersion(xpath.evaluate("productNameAndSoftwareVersion", node));
                producer.setProductProducer(xpath.evaluate("productProducer", node));
                producer.setRegistrationId(xpath.evaluate("registrationId", node));
                producers.add(producer);
            }
            return Optional.of(producers);
        } catch (IOException | SAXException | XPathExpressionException e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<JaNeinType> getSecureTransmission(ByteArrayInputStream vhnXml) {
        try {
            String value = XPathFactory.newInstance().newXPath().evaluate("normalize-space(/vhn/secureTransmission)", parse(new InputSource(vhnXml)));
            switch (value) {
                case "ja":
                    return Optional.of(JaNeinType.JA);
                case "nein":
                    return Optional.of(JaNeinType.NEIN);
                default:
                    return Optional.empty();
            }
        } catch (IOException | SAXException | XPathExpressionException e) {
            return Optional.empty();
        }
    }

    /** Parses a VHN XML; documents with a DOCTYPE are refused. */
    static Document parse(InputSource in) throws IOException, SAXException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return dbf.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the OSCI/VHN2 library's VHN validator (outside library, not served): XSD validation and a hash comparison of the attachments.
package de.brak.bea.osci.vhn2.service.impl;

import de.brak.bea.osci.vhn2.service.Vhn2Validator;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Vhn2ValidatorImpl implements Vhn2Validator {

    private static final String SCHEMA = "/de/brak/bea/osci/vhn2/xml/vhn2.xsd";
    private static final String DEFAULT_HASH_ALGORITHM = "SHA-256";

    private static Schema schema;

    @Override
    public boolean validateFileSchema(String vhnXml) {
        try {
            Validator validator = schema().newValidator();
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            validator.validate(new StreamSource(new StringReader(vhnXml)));
            return true;
        } catch (SAXException | IOException e) {
            return false;
        }
    }

    /**
     * Each attachment matches when its digest (with the algorithm of a documentHash, SHA-256 when none is
     * named) equals that documentHash's Base64 value.
     */
    @Override
    public IntegrityResult checkVhn2Integrity(String vhnXml, Map<String, byte[]> attachments) {
        NodeList hashes;
        try {
            hashes = (NodeList) XPathFactory.newInstance().newXPath().evaluate("/vhn/documentHashes/documentHash",
                    VhnXmlParserImpl.parse(new InputSource(new StringReader(vhnXml))),
                    XPathConstants.NODESET);
        } catch (IOException | SAXException | XPathExpressionException e) {
            throw new IllegalArgumentException("VHN XML cannot be read", e);
        }
        boolean[] hashMatched = new boolean[hashes.getLength()];
        List<String> notMatchedAttachments = new ArrayList<>();
        for (Map.Entry<String, byte[]> attachment : attachments.entrySet()) {
            boolean matched = false;
            for (int i = 0; i < hashes.getLength(); i++) {
                if (matches((Element) hashes.item(i), attachment.getValue())) {
                    hashMatched[i] = true;
                    matched = true;
                }
            }
            if (!matched) {
                notMatchedAttachments.add(attachment.getKey());
            }
        }
        List<String> notMatchedHashValues = new ArrayList<>();
        for (int i = 0; i < hashes.getLength(); i++) {
            if (!hashMatched[i]) {
                notMatchedHashValues.add(hashes.item(i).getTextContent().trim());
            }
        }
        return new IntegrityResult(notMatchedAttachments, notMatchedHashValues);
    }

    private static boolean matches(Element hash, byte[] data) {
        String algorithm = hash.getAttribute("algorithm");
        try {
            byte[] expected = Base64.getMimeDecoder().decode(hash.getTextContent().trim());
            byte[] actual = MessageDigest.getInstance(algorithm.isEmpty() ? DEFAULT_HASH_ALGORITHM : algorithm).digest(data);
            return Arrays.equals(expected, actual);
        } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
            return false;
        }
    }

    private static synchronized Schema schema() throws SAXException {
        if (schema == null) {
            URL xsd = Vhn2ValidatorImpl.class.getResource(SCHEMA);
            if (xsd == null) {
                throw new IllegalStateException("missing resource " + SCHEMA);
            }
            schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
        }
        return schema;
    }
}

// Stand-in for the OSCI/VHN2 library's business card renderer (outside library, not served): XSLT of the VHN XML's business card to HTML.
package de.brak.bea.osci.vhn2.service.impl;

import de.brak.bea.osci.exceptions.BeaOsciLibException;
import de.brak.bea.osci.vhn2.service.BusinessCardTransformer;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class BusinessCardTransformerImpl implements BusinessCardTransformer {

    private static final String STYLESHEET = "/de/brak/bea/osci/vhn2/xml/businessCard.xsl";

    private static Templates templates;

    @Override
    public String transformToHtml(ByteArrayInputStream vhnXml) throws BeaOsciLibException {
        try {
            StringWriter html = new StringWriter();
            templates().newTransformer().transform(new StreamSource(vhnXml), new StreamResult(html));
            return html.toString();
        } catch (TransformerException e) {
            throw new BeaOsciLibException("business card cannot be rendered", e);
        }
    }

    private static synchronized Templates templates() throws TransformerException {
        if (templates == null) {
            URL xsl = BusinessCardTransformerImpl.class.getResource(STYLESHEET);
            if (xsl == null) {
                throw new IllegalStateException("missing resource " + STYLESHEET);
            }
            TransformerFactory factory = TransformerFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            templates = factory.newTemplates(new StreamSource(xsl.toString()));
        }
        return templates;
    }
}

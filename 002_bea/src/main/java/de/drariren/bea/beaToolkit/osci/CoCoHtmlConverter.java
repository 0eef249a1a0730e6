/*
 * Renders one part of a parsed container as HTML. It looks up the part's XML data and its XSL
 * stylesheet in a CoCoReader under the same key and applies the stylesheet with a JAXP
 * transformer. A missing part or any transformation failure yields an empty string and a log entry
 * instead of an exception.
 */
package de.drariren.bea.beaToolkit.osci;

import de.drariren.bea.beaToolkit.util.XML;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CoCoHtmlConverter {

    private static final Log LOG = LogFactory.getLog(CoCoHtmlConverter.class);

    /**
     * Source of the XML and XSL texts, set once in the constructor.
     */
    private CoCoReader currentReader;

    public CoCoHtmlConverter(final CoCoReader currentReader) {
        this.currentReader = currentReader;
    }

    private String transform(String dataXML, final String inputXSL) throws TransformerConfigurationException, TransformerException, UnsupportedEncodingException {
        TransformerFactory factory = TransformerFactory.newInstance();
        XML.setFeatures(factory);

        //XSLT does not work if the xml starts with a BOM
        dataXML = dataXML.trim().replaceFirst("^([\\W]+)<","<");
        
        final String xslTransformed = inputXSL.trim().replaceFirst("^([\\W]+)<","<");
        
        StreamSource xslStream = new StreamSource(new StringReader(xslTransformed));
        Transformer transformer = factory.newTransformer(xslStream);
        StreamSource in = new StreamSource(new StringReader(dataXML));
        StringWriter writer = new StringWriter();
        StreamResult out = new StreamResult(writer);

            transformer.transform(in, out);

        return writer.toString();
    }

    /**
     * For key nachricht this reads nachricht.xml and nachricht.xsl.
     */
    private String generateHtml(final String cocoKey) {

        String dataXML = currentReader.getXmlContent(cocoKey + ".xml");
        String inputXSL = currentReader.getXmlContent(cocoKey + ".xsl");

        if (dataXML == null || inputXSL == null) {
            LOG.warn(cocoKey + ": xml or xsl is null");
            return "";
        }

        try {
            return transform(dataXML, inputXSL);

        } catch (Exception e) {
            LOG.error("", e);
            return "";
        }

    }

    public String getHtmlContent(final String cocoId) {
        return generateHtml(cocoId);
    }



}

/*
 * Turns a fixed list of XML parser and processing features on or off on a TransformerFactory. A
 * helper sets each one and logs any rejection at debug level, so a feature the factory does not
 * know is skipped and the rest are still tried.
 */
package de.drariren.bea.beaToolkit.util;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an Utility for XML parsing. Its store some features of XML feature knowledge base.
 *
 */
public class XML
{
    private static final Log LOG = LogFactory.getLog(XML.class);

    /**
     * Never throws and reports nothing, so callers cannot tell which features took effect.
     */
    public static void setFeatures(TransformerFactory tf)
    {
        // Completely disable external entities declarations
        addFeature(tf, "http://apache.org/xml/features/disallow-doctype-decl", true);
        addFeature(tf, "http://xml.org/sax/features/external-general-entities", false);
        addFeature(tf, "http://xml.org/sax/features/external-parameter-entities", false);
        addFeature(tf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        addFeature(tf, "http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);

        // JAXP requires every TransformerFactory to support FEATURE_SECURE_PROCESSING, so this
        // call is expected to succeed even where the vendor URIs above fail.
        addFeature(tf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
        addFeature(tf ,"http://javax.xml.XMLConstants/property/accessExternalDTD" , false);
        addFeature(tf ,"http://javax.xml.XMLConstants/property/accessExternalStylesheet" , false);
    }

    private static void addFeature(TransformerFactory tf, String _feature, boolean _value)
    {
        try
        {
            tf.setFeature(_feature, _value);
        }
        catch (Exception e)
        {
            LOG.debug(e.getMessage());
        }
    }

}

package de.drariren.bea.beaToolkit.util;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XML
{

  private XML()
  {
  }

  private static final Logger LOG = LogManager.getLogger(XML.class);

  /**
   * Konfiguriert den übergebenen XML TransformerFactory gegen XXE (XML eXternal Entity) Attacks.
   */
  public static void setFeatures(TransformerFactory tf)
  {
    // Each setting is tried on its own, so a factory that rejects one still gets all the others.
    addFeature(tf, "http://apache.org/xml/features/disallow-doctype-decl", true);
    addFeature(tf, "http://xml.org/sax/features/external-general-entities", false);
    addFeature(tf, "http://xml.org/sax/features/external-parameter-entities", false);
    addFeature(tf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    addFeature(tf, "http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
    addFeature(tf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
    addAttribute(tf, XMLConstants.ACCESS_EXTERNAL_DTD, "");
    addAttribute(tf, XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
  }

  /**
   * Wrapper Method um das setzen der TransformerFactory Features in einer try/catch Block zu kapseln.
   */
  private static void addFeature(TransformerFactory tf, String feature, boolean value)
  {
    try
    {
      // Implementations throw for features they do not know. The failure is logged and the setting
      // is skipped.
      tf.setFeature(feature, value);
    }
    catch (Exception e)
    {
      // Logged only at debug level, so a skipped setting stays silent in normal logs.
      LOG.debug(e.getMessage());
    }
  }

  /**
   * Setzt ein TransformerFactory Attribut; nicht unterstützte Attribute werden nur protokolliert.
   */
  private static void addAttribute(TransformerFactory tf, String attribute, Object value)
  {
    try
    {
      // Unknown attributes raise IllegalArgumentException, which is caught here like in
      // addFeature.
      tf.setAttribute(attribute, value);
    }
    catch (Exception e)
    {
      LOG.debug(e.getMessage());
    }
  }

}

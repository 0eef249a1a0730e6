package de.drariren.bea.beaToolkit.crypto.sign;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * Hilfsfunktionen fuer CoCoSigner: Digest, Parsen und Auslesen der Inhaltsdaten eines CoCo.
*/

public class CoCoUtils
{
  private static final String OSCI_NS = "http://www.osci.de/2002/04/osci";

  private CoCoUtils()
  {
  }

  /**
   * Digest of data with the named algorithm (e.g. "SHA-256"), as Base64 text.
   */
  public static String getBase64Digest(byte[] data, String algorithm) throws NoSuchAlgorithmException
  {
    return Base64.getEncoder().encodeToString(MessageDigest.getInstance(algorithm).digest(data));
  }

  /**
   * Parses the stream into a namespace-aware DOM. Doctype declarations are refused.
   */
  public static Document getDocument(InputStream input) throws ParserConfigurationException, SAXException, IOException
  {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return dbf.newDocumentBuilder().parse(input);
  }

  /**
   * The content data of a CoCo in document order: each osci:Base64Content (inline content, name
   * from its Id) and each osci:Content with an href (an attachment kept outside the container,
   * name from its Id, external id from its href).
   */
  public static List<CoCoSigner.ContentData> getContentData(Document doc)
  {
    List<CoCoSigner.ContentData> result = new ArrayList<>();
    NodeList elements = doc.getElementsByTagNameNS(OSCI_NS, "*");
    for (int i = 0; i < elements.getLength(); i++)
    {
      Element element = (Element)elements.item(i);
      String localName = element.getLocalName();
      if ("Base64Content".equals(localName))
      {
        result.add(new CoCoSigner.ContentData(element.getAttribute("Id"), element));
      }
      else if ("Content".equals(localName) && element.hasAttribute("href"))
      {
        result.add(new CoCoSigner.AttachmentData(element.getAttribute("Id"), element.getAttribute("href"), element));
      }
    }
    return result;
  }
}

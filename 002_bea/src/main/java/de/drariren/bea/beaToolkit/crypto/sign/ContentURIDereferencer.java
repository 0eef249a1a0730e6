/*
 * Resolves signature reference URIs. Same-document fragments and empty URIs go to the wrapped
 * default dereferencer. Any other URI has an optional "cid:" prefix removed and is looked up in
 * the map of input streams, and a hit is returned as buffered octet data.
 */
package de.drariren.bea.beaToolkit.crypto.sign;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;

/**
 * Dereferenced die URI
 * "cid:644851801@2003110717121003_xsoapAttachment-8193.xml"
 * liefert einen Input Stream zurueck
 */

public class ContentURIDereferencer implements URIDereferencer
{
  Map<String, InputStream> contentResolver;

  URIDereferencer defaultDereferencer;

  public ContentURIDereferencer(Map<String, InputStream> contentResolver, URIDereferencer defaultDereferencer)
  {
    this.contentResolver = contentResolver;
    this.defaultDereferencer = defaultDereferencer;
  }

  @Override
  public Data dereference(URIReference uriReference, XMLCryptoContext context) throws URIReferenceException
  {
    // Fragmente und leere URIs loest der Standard-Dereferencer auf
    String uri = uriReference.getURI();

    // A null URI is not delegated; it reaches the map lookup as a null key.
    if (uri != null && (uri.startsWith("#") || uri.equals("")))
      return defaultDereferencer.dereference(uriReference, context);

    if (contentResolver != null)
    {
      InputStream content;

      try
      {
        // 'cid:' entfernen
        if (uri != null && uri.startsWith("cid:"))
          uri = uri.substring(4);

        // Example: "cid:part1.xml" is looked up as "part1.xml"; a URI without the prefix is used
        // unchanged.
        content = contentResolver.get(uri);
      }
      catch (Exception e)
      {
        throw new URIReferenceException("Resolving of " + uri + "failed", e);
      }

      // The mapped stream itself is wrapped, not copied, so dereferencing the same URI twice
      // reuses an already consumed stream.
      if (content != null)
        return new OctetStreamData(new BufferedInputStream(content));
    }

    // Reached when there is no map or no entry for the URI.
    throw new URIReferenceException("URI can not be resolved: " + uri);
  }

}

/*
 * Extracts a UUID string from an ASN.1-encoded ID token, which must be a sequence whose first
 * element is a sequence starting with a UTF-8 string. Any mismatch in that shape raises
 * AssertionError.
 */
package de.drariren.signer.toolbox;

import java.io.IOException;
import java.util.Base64;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERUTF8String;

public class IdTokenParser
{

  private final Logger logger = LogManager.getLogger(getClass());


  public String uuid(byte[] idToken)
  {
    Objects.requireNonNull(idToken, "The parameter idToken must not be null.");
    // The lambda defers the Base64 encoding until debug logging is actually enabled.
    logger.debug("Base64 encoded idToken: {}", () -> Base64.getEncoder().encodeToString(idToken));
    ASN1Primitive asn1Primitive;
    try
    {
      asn1Primitive = ASN1Primitive.fromByteArray(idToken);
    }
    catch (IOException e)
    {
      // Unparseable bytes become an AssertionError that carries the IOException as its cause.
      throw new AssertionError("Parsing idToken as ASN.1 data failed.", e);
    }
    if (asn1Primitive == null)
    {
      throw new AssertionError("The idToken is null.");
    }
    // Example: SEQUENCE { SEQUENCE { UTF8String "abc", INTEGER 1 } } yields "abc", while a bare
    // UTF8String at the top level fails here.
    if (!(asn1Primitive instanceof ASN1Sequence outerSequence))
    {
      throw new AssertionError("The idToken is not a sequence.");
    }
    if (outerSequence.size() == 0)
    {
      throw new AssertionError("The outer sequence is empty.");
    }

    if (!(outerSequence.getObjectAt(0) instanceof ASN1Sequence))
    {
      throw new AssertionError("The first element of outerSequence is not a sequence.");
    }
    ASN1Sequence innerSequence = (ASN1Sequence)outerSequence.getObjectAt(0);
    if (innerSequence.size() == 0)
    {
      throw new AssertionError("The inner sequence is empty.");
    }

    // Only the first element of the inner sequence is read; further elements in either sequence
    // are ignored.
    if (!(innerSequence.getObjectAt(0) instanceof DERUTF8String))
    {
      throw new AssertionError("The first element of innerSequence is not an UTF8 string");
    }
    DERUTF8String utf8String = (DERUTF8String)innerSequence.getObjectAt(0);
    return utf8String.getString();
  }
}

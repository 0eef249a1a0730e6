package de.drariren.signer.toolbox.remotesigning;

import java.util.List;

import lombok.AllArgsConstructor;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * The to-be-signed part of the signature activation data (SAD): it binds the augmented token, the
 * id of the signing key, the digest algorithm and the hashes to be signed.
 */
@AllArgsConstructor
public class SadTbs extends ASN1Object
{

  private final byte[] token;

  private final String keyId;

  private final AlgorithmIdentifier hashAlgorithm;

  private final List<byte[]> hashValues;

  /**
   * Encodes SEQUENCE { OCTET STRING token, UTF8String keyId, AlgorithmIdentifier hashAlgorithm,
   * SEQUENCE OF OCTET STRING hashValues }, the hashes in list order.
   */
  @Override
  public ASN1Primitive toASN1Primitive()
  {
    var hashes = new ASN1EncodableVector();
    for (byte[] hash : hashValues)
    {
      hashes.add(new DEROctetString(hash));
    }

    var tbs = new ASN1EncodableVector();
    tbs.add(new DEROctetString(token));
    tbs.add(new DERUTF8String(keyId));
    tbs.add(hashAlgorithm);
    tbs.add(new DERSequence(hashes));
    return new DERSequence(tbs);
  }
}

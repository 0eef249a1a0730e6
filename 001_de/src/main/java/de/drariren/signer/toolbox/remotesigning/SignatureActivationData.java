/*
 * Pairs the to-be-signed activation data with its signature and DER-encodes the pair as a
 * two-element sequence, tbs first and signature second.
 */
package de.drariren.signer.toolbox.remotesigning;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SignatureActivationData implements ASN1Encodable
{

  SadTbs tbs;

  byte[] signature;

  /**
   * The public constructor always leaves this empty, so only the private all-args constructor can
   * set it.
   */
  Optional<byte[]> raw;

  public SignatureActivationData(SadTbs tbs, byte[] signature)
  {
    this(tbs, signature, Optional.empty());
  }

  @Override
  public ASN1Primitive toASN1Primitive()
  {
    // The signature bytes are wrapped as a BIT STRING with no unused bits.
    return new DERSequence(new ASN1Encodable[]{tbs, new DERBitString(signature)});
  }
}

/*
 * Models a DER-encoded signed public key record. The outer SEQUENCE holds the version, the signing
 * key, an inner SEQUENCE, the signature algorithm and the signature bit string. The inner SEQUENCE
 * holds the privilege, the public key and, for versions above zero, a UTF8 identifier. A record is
 * either parsed through the getInstance factories or built from a key and then completed through
 * the setters. A signer takes getSignedDataDEREncoded, signs those bytes, and stores the signing
 * key, algorithm and signature value, which toASN1Primitive writes out.
 */
package de.drariren.bea.asn1;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import de.drariren.bea.asn1.BRAKSignedPublicKeyConstants.Privilege;
import de.drariren.bea.asn1.BRAKSignedPublicKeyConstants.Version;

public class BRAKSignedPublicKey extends ASN1Object
{

  public static BRAKSignedPublicKey getInstance(byte[] derEncoded) throws IOException
  {
    // The try-with-resources closes the stream, and readObject yields the top-level primitive,
    // which must be a SEQUENCE for the Object factory to accept it.
    try ( ASN1InputStream is = new ASN1InputStream(derEncoded); )
    {
      return getInstance(is.readObject());
    }
  }


  public static BRAKSignedPublicKey getInstance(
    ASN1TaggedObject obj,
    boolean explicit
  )
  {
    // The explicit flag selects whether the tag wraps the SEQUENCE or replaces its own tag.
    return getInstance(ASN1Sequence.getInstance(obj, explicit));
  }


  public static BRAKSignedPublicKey getInstance(Object obj)
  {
    if (obj instanceof BRAKSignedPublicKey)
    {
      return (BRAKSignedPublicKey) obj;
    }

    if (obj instanceof ASN1Sequence)
    {
      return new BRAKSignedPublicKey((ASN1Sequence) obj);
    }

    throw new IllegalArgumentException("unknown object in factory: " + obj.getClass()
        .getName());
  }


  SubjectPublicKeyInfo publicKey;

  DERUTF8String poSafeId;

  ASN1Integer privilege;

  AlgorithmIdentifier signatureAlgorithm;

  DERBitString signatureValue;

  ASN1Integer version;

  SubjectPublicKeyInfo signingPublicKey;


  public BRAKSignedPublicKey(
    PublicKey publicKey,
    Privilege privilege,
    String poSafeId,
    Version version
  ) throws IOException
  {
    this(publicKey, privilege, poSafeId, version.value);
  }


  public BRAKSignedPublicKey(
    PublicKey publicKey,
    Privilege privilege,
    String poSafeId,
    int version
  ) throws IOException
  {
    // The key's standard encoding is re-parsed into its SubjectPublicKeyInfo structure.
    byte[] encoded = publicKey.getEncoded();
    try ( ASN1InputStream is = new ASN1InputStream(encoded); )
    {
      this.publicKey = SubjectPublicKeyInfo.getInstance(is.readObject());
    }
    this.privilege = new ASN1Integer(privilege.value);
    this.version = new ASN1Integer(version);
    // Only versions above zero carry the identifier, so V2 (1) stores it and V1 (0) leaves the
    // field null.
    if (version > 0)
    {
      this.poSafeId = new DERUTF8String(poSafeId);
    }
  }


  /**
   * Element positions are fixed: 0 is the version, 1 the signing key, 2 the signed data, 3 the
   * algorithm and 4 the signature, and a shorter sequence throws.
   */
  public BRAKSignedPublicKey(ASN1Sequence seq)
  {
    this.version = ASN1Integer.getInstance(seq.getObjectAt(0));
    this.signingPublicKey = SubjectPublicKeyInfo.getInstance(seq.getObjectAt(1));
    ASN1Sequence signedDataSequence = ASN1Sequence.getInstance(seq.getObjectAt(2));
    this.signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(3));
    this.signatureValue = DERBitString.getInstance(seq.getObjectAt(4));

    this.privilege = ASN1Integer.getInstance(signedDataSequence.getObjectAt(0));
    this.publicKey = SubjectPublicKeyInfo.getInstance(signedDataSequence.getObjectAt(1));
    try
    {
      // A missing third element and one that is not a UTF8String both end in null here.
      this.poSafeId = DERUTF8String.getInstance(signedDataSequence.getObjectAt(2));
    }
    catch (Exception e)
    {
      // the poSafeId element is optional
      this.poSafeId = null;
    }
  }


  @Override
  public ASN1Primitive toASN1Primitive()
  {
    ASN1EncodableVector subElements = new ASN1EncodableVector();
    subElements.add(this.privilege);
    subElements.add(this.publicKey);
    // Version 1 gives three inner elements and version 0 gives two, the same test that
    // getSignedDataDEREncoded applies, so the encoded and signed bytes agree.
    if (version.getValue().intValue() > 0)
    {
      subElements.add(this.poSafeId);
    }
    ASN1EncodableVector elements = new ASN1EncodableVector();
    elements.add(this.version);
    elements.add(this.signingPublicKey);
    elements.add(new DERSequence(subElements));
    elements.add(this.signatureAlgorithm);
    elements.add(this.signatureValue);
    return new DERSequence(elements);
  }


  public Version getVersion()
  {
    // Version numbers with no enum entry, such as 7, also map to UNKNOWN through Version.valueOf.
    return this.version == null
        ? Version.UNKNOWN
        : Version.valueOf(this.version.getValue().intValue());
  }


  public SubjectPublicKeyInfo getSigningPublicKey()
  {
    return signingPublicKey;
  }


  public void setSigningPublicKey(PublicKey signingPublicKey) throws IOException
  {
    // This is the same conversion as in the constructor, with the key's encoding parsed into a
    // SubjectPublicKeyInfo.
    byte[] encoded = signingPublicKey.getEncoded();
    try ( ASN1InputStream is = new ASN1InputStream(encoded); )
    {
      this.signingPublicKey = SubjectPublicKeyInfo.getInstance(is.readObject());
    }
  }


  public Privilege getPrivilege()
  {
    return this.privilege == null
        ? Privilege.UNKNOWN
        : Privilege.valueOf(this.privilege.getValue().longValue());
  }


  public String getPoSafeId()
  {
    return this.poSafeId == null ? null : this.poSafeId.getString();
  }


  public SubjectPublicKeyInfo getPublicKey()
  {
    return publicKey;
  }


  public AlgorithmIdentifier getSignatureAlgorithm()
  {
    return signatureAlgorithm;
  }


  public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm)
  {
    this.signatureAlgorithm = signatureAlgorithm;
  }


  public byte[] getSignatureValue()
  {
    // Returns the bit string's octets, which are the raw signature bytes.
    return signatureValue == null ? null : signatureValue.getBytes();
  }


  public void setSignatureValue(byte[] signatureValue)
  {
    // Wraps the raw signature bytes with no unused bits.
    this.signatureValue = new DERBitString(signatureValue);
  }


  /**
   * Builds the same inner SEQUENCE that toASN1Primitive embeds, DER-encoded, so these are the
   * bytes the signature covers.
   */
  public byte[] getSignedDataDEREncoded() throws IOException
  {
    ASN1EncodableVector signedDataElements = new ASN1EncodableVector();
    signedDataElements.add(privilege);
    signedDataElements.add(publicKey);
    if (version.getValue().intValue() > 0)
    {
      signedDataElements.add(poSafeId);
    }
    return new DERSequence(signedDataElements).getEncoded(ASN1Encoding.DER);
  }

}

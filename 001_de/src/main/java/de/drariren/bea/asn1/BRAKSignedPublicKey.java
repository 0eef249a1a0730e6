/*
 * Models a signed public key as an ASN.1 structure: a version, the signer's key, an inner sequence
 * holding a privilege, the subject key and an optional poSafeId, then an algorithm identifier and
 * a signature bit string. Instances come either from a Java PublicKey through the constructors or
 * from DER bytes and sequences through the getInstance factories and the sequence constructor. A
 * key built from a PublicKey has no signer key, algorithm or signature, so setSigningPublicKey,
 * setSignatureAlgorithm and setSignatureValue must be called before toASN1Primitive encodes it.
 * getSignedDataDEREncoded encodes the same inner sequence that toASN1Primitive embeds, under the
 * same version rule.
 */
package de.drariren.bea.asn1;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import de.drariren.bea.asn1.BRAKSignedPublicKeyConstants.Privilege;
import de.drariren.bea.asn1.BRAKSignedPublicKeyConstants.Version;

public class BRAKSignedPublicKey
    extends ASN1Object
{

  /**
   * Decides whether poSafeId belongs in the inner sequence: it is written only when the version is
   * above zero.
   */
  ASN1Integer version;

  SubjectPublicKeyInfo signingPublicKey;

  ASN1Integer privilege;

  SubjectPublicKeyInfo publicKey;

  AlgorithmIdentifier signatureAlgorithm;

  DERBitString signatureValue;

  /**
   * Null when the version is 0 or when a parsed inner sequence has no usable third element.
   */
  DERUTF8String poSafeId;

  public BRAKSignedPublicKey(PublicKey pPublicKey,
                             Privilege pPrivilege,
                             String pPoSafeId,
                             Version pVersion)
    throws IOException
  {
    // Maps the enum to its int value so both public constructors share one body.
    this(pPublicKey, pPrivilege, pPoSafeId, pVersion.value);
  }

  public BRAKSignedPublicKey(PublicKey pPublicKey,
                             Privilege pPrivilege,
                             String pPoSafeId,
                             int pVersion)
    throws IOException
  {
    // Re-parses the key's encoding into a SubjectPublicKeyInfo so it can be written as an ASN.1
    // element. The signer key, algorithm and signature stay unset here.
    byte[] subjectPublicKeyEncoded = pPublicKey.getEncoded();
    try (ASN1InputStream is = new ASN1InputStream(subjectPublicKeyEncoded))
    {
      publicKey = SubjectPublicKeyInfo.getInstance(is.readObject());
    }
    privilege = new ASN1Integer(pPrivilege.value);
    version = new ASN1Integer(pVersion);
    // With version 0 the given poSafeId is ignored and the field stays null, matching the
    // encoders, which then leave it out.
    if (pVersion > 0)
    {
      poSafeId = new DERUTF8String(pPoSafeId);
    }
  }

  /**
   * Create a BRAK signed public key from its ASN.1 sequence.
   *
   * @param pSeq the elements to create the instance from, must not be {@code null}
   */
  public BRAKSignedPublicKey(ASN1Sequence pSeq)
  {
    // DERSequence ::= SEQUENCE {
    //   version INTEGER,
    //   signingPubKey SubjectPublicKeyInfo,
    //   pubKey SEQUENCE {
    //     privilege INTEGER,
    //     spPubKey SubjectPublicKeyInfo -- of PoA or Untersuchungsstelle
    //     poSafeId UTF8String -- optional
    //   },
    //   algIdent AlgorithmIdentifier,
    //   sig BIT STRING
    // }
    //

    version = ASN1Integer.getInstance(pSeq.getObjectAt(0));

    signingPublicKey = SubjectPublicKeyInfo.getInstance(pSeq.getObjectAt(1));

    // Position 2 is the nested sequence of privilege, subject key and optional poSafeId.
    ASN1Sequence signedDataSequence = ASN1Sequence.getInstance(pSeq
            .getObjectAt(2));

    signatureAlgorithm = AlgorithmIdentifier.getInstance(pSeq
            .getObjectAt(3));
    signatureValue = (DERBitString) ASN1BitString.getInstance(pSeq
            .getObjectAt(4));

    privilege = ASN1Integer.getInstance(signedDataSequence
            .getObjectAt(0));
    publicKey = SubjectPublicKeyInfo.getInstance(signedDataSequence
            .getObjectAt(1));

    // poSafeId is optional in BRAKSignedPublicKey
    try
    {
      // An inner sequence of only two elements makes getObjectAt(2) throw, and the catch turns
      // that into a null poSafeId. Any other failure here, such as a third element that is not a
      // UTF8String, is caught the same way.
      poSafeId = (DERUTF8String) ASN1UTF8String.getInstance(signedDataSequence
              .getObjectAt(2));
    }
    catch (Exception e)
    {
      poSafeId = null;
    }
  }

  public static BRAKSignedPublicKey getInstance(byte[] pDerEncoded)
    throws IOException
  {
    // Only the first top-level object in the bytes is read.
    try (ASN1InputStream is = new ASN1InputStream(pDerEncoded))
    {
      return getInstance(is.readObject());
    }
  }

  /**
   * Return a BRAKSignedPublicKey object from the given tagged object.
   *
   * @param pObj the object we want converted.
   * @param pExplicit true if the object is meant to be explicitly tagged false otherwise.
   * @return a BRAKSignedPublicKey instance.
   */
  public static BRAKSignedPublicKey getInstance(ASN1TaggedObject pObj,
                                                boolean pExplicit)
  {
    // Unwraps the tagged object to its sequence, then goes through the generic factory.
    return getInstance(ASN1Sequence.getInstance(pObj, pExplicit));
  }

  public static BRAKSignedPublicKey getInstance(Object pObj)
  {
    if (pObj instanceof BRAKSignedPublicKey)
    {
      return (BRAKSignedPublicKey) pObj;
    }
    else if (pObj instanceof ASN1Sequence)
    {
      return new BRAKSignedPublicKey((ASN1Sequence) pObj);
    }

    // Anything other than an instance or a sequence, including raw bytes, is rejected here.
    throw new IllegalArgumentException("unknown object in factory: " + pObj.getClass()
            .getName());
  }

  public ASN1Primitive toASN1Primitive()
  {
    // DERSequence ::= SEQUENCE {
    //   version INTEGER,
    //   signingPubKey SubjectPublicKeyInfo,
    //   pubKey SEQUENCE {
    //     privilege INTEGER,
    //     spPubKey SubjectPublicKeyInfo -- of PoA or Untersuchungsstelle
    //     poSafeId UTF8String -- optional
    //   },
    //   algIdent AlgorithmIdentifier,
    //   sig BIT STRING
    // }
    //

    // sub sequence
    ASN1EncodableVector subElements = new ASN1EncodableVector();
    subElements.add(privilege);
    subElements.add(publicKey);
    // Uses the version, not whether poSafeId is set: a parsed version-0 key with a poSafeId loses
    // it on re-encoding.
    if (version.getValue().intValue() > 0)
    {
      subElements.add(poSafeId);
    }

    // main sequence
    ASN1EncodableVector elements = new ASN1EncodableVector();
    elements.add(version);
    elements.add(signingPublicKey);
    // Wrapped as its own sequence so the layout matches what the parsing constructor reads at
    // position 2.
    elements.add(new DERSequence(subElements));
    elements.add(signatureAlgorithm);
    elements.add(signatureValue);

    return new DERSequence(elements);
  }

  /**
   * @return the version of this key, or {@link Version#UNKNOWN} if not set.
   */
  public Version getVersion()
  {
    // A missing version gives UNKNOWN, which every constructor here prevents, since each one sets
    // the version.
    return version == null ? Version.UNKNOWN : Version.valueOf(version.getValue()
                                                                      .intValue());
  }

  public SubjectPublicKeyInfo getSigningPublicKey()
  {
    return signingPublicKey;
  }

  public void setSigningPublicKey(PublicKey pPublicKey)
    throws IOException
  {
    byte[] subjectPublicKeyEncoded = pPublicKey.getEncoded();
    try (ASN1InputStream is = new ASN1InputStream(subjectPublicKeyEncoded))
    {
      signingPublicKey = SubjectPublicKeyInfo.getInstance(is.readObject());
    }
  }

  public Privilege getPrivilege()
  {
    // Reads the value as a long, while the version is read as an int.
    return privilege == null ? Privilege.UNKNOWN : Privilege.valueOf(privilege.getValue()
                                                                              .longValue());
  }

  public String getPoSafeId()
  {
    return poSafeId == null ? null : poSafeId.getString();
  }

  public SubjectPublicKeyInfo getPublicKey()
  {
    return publicKey;
  }

  public AlgorithmIdentifier getSignatureAlgorithm()
  {
    return signatureAlgorithm;
  }

  public void setSignatureAlgorithm(AlgorithmIdentifier pSignatureAlgorithm)
  {
    signatureAlgorithm = pSignatureAlgorithm;
  }

  public byte[] getSignatureValue()
  {
    return signatureValue == null ? null : signatureValue.getBytes();
  }

  public void setSignatureValue(byte[] pSignatureValue)
  {
    // Wraps the raw signature bytes in a BIT STRING, which getSignatureValue unwraps again.
    signatureValue = new DERBitString(pSignatureValue);
  }

  public byte[] getSignedDataDEREncoded()
    throws IOException
  {
    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add(privilege);
    v.add(publicKey);
    // Must follow the same version rule as toASN1Primitive, so these bytes equal the inner
    // sequence written in the full encoding.
    if (version.getValue().intValue() > 0)
    {
      v.add(poSafeId);
    }
    return new DERSequence(v).getEncoded(ASN1Encoding.DER);
  }
}

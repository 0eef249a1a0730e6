/*
 * Holds the integer codes for privilege and version used by the signed-key record, plus a
 * ready-made SHA-256 with RSA algorithm identifier.
 */
package de.drariren.bea.asn1;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public interface BRAKSignedPublicKeyConstants
{

  enum Privilege
  {
    UNKNOWN(-1),
    AUTHORIZATION(0),
    ENCRYPTION(1),;

    int value;


    Privilege(int value)
    {
      this.value = value;
    }


    /**
     * A linear search over the codes, where the Long is unboxed for comparison, and an unmatched
     * code such as 2 gives UNKNOWN rather than an exception.
     */
    public static Privilege valueOf(Long value)
    {
      for ( Privilege p : values())
      {
        if (p.value == value)
        {
          return p;
        }
      }
      return UNKNOWN;
    }
  }

  enum Version
  {
    UNKNOWN(-1),
    V1(0),
    V2(1),;

    int value;


    Version(int value)
    {
      this.value = value;
    }


    public static Version valueOf(int value)
    {
      for ( Version p : values())
      {
        if (p.value == value)
        {
          return p;
        }
      }
      return UNKNOWN;
    }
  }


  /**
   * Interface fields are implicitly public static final, and the parameters here are an explicit
   * ASN.1 NULL.
   */
  AlgorithmIdentifier sha256WithRSAEncryption = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

}

/*
 * Holds shared constants for the signed public key structure: a SHA-256 with RSA algorithm
 * identifier with NULL parameters, and enums that map encoded integers to versions and privileges.
 */
package de.drariren.bea.asn1;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class BRAKSignedPublicKeyConstants
{
	private BRAKSignedPublicKeyConstants()
	{
	}

	public static final AlgorithmIdentifier sha256WithRSAEncryption = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

	public enum Version
	{
		UNKNOWN(-1), V1(0), V2(1);

		int value;

		private Version(int v)
		{
			value = v;
		}

		/**
		 * Linear search over the constants; a number matching none, e.g. 7, yields UNKNOWN instead
		 * of an exception.
		 */
		public static Version valueOf(int value)
		{
			for (Version version : Version.values())
			{
				if (version.value == value)
				{
					return version;
				}
			}
			return UNKNOWN;
		}
	}

	public enum Privilege
	{
		UNKNOWN(-1), AUTHORIZATION(0), ENCRYPTION(1);

		int value;

		private Privilege(int v)
		{
			value = v;
		}

		public static Privilege valueOf(Long long1)
		{
			for (Privilege privilege : Privilege.values())
			{
				// Compares each constant's int value with the long value.
				if (privilege.value == long1.longValue())
				{
					return privilege;
				}
			}
			return UNKNOWN;
		}
	}
}

/*
 * Models a signed public key structure as an ASN.1 object: an outer DER SEQUENCE of version,
 * signing key, an inner to-be-signed SEQUENCE (privilege, public key and, for version values above
 * 0, a PO Safe ID string), signature algorithm and signature bit string. The creation constructors
 * fill only the version and the to-be-signed fields, and the setters supply the signing key,
 * algorithm and signature. getSignedDataDEREncoded yields the inner sequence bytes that a
 * signature is computed over. Parsing runs from bytes through the getInstance overloads into the
 * sequence constructor, and toASN1Primitive rebuilds the same layout.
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

/**
 * Signierte BRAK-Public Key Struktur
 */
@SuppressWarnings("java:S1699")
public class BRAKSignedPublicKey extends ASN1Object
{
	/**
	 * Raw version number as encoded: 0 for V1 and 1 for V2; any value above 0 puts the PO Safe ID
	 * into the signed data.
	 */
	ASN1Integer version;

	SubjectPublicKeyInfo signingPublicKey;

	// to be signed data
	ASN1Integer privilege;

	SubjectPublicKeyInfo publicKey;

	/**
	 * Null for version 0 structures, both when created and when parsed.
	 */
	DERUTF8String poSafeId;

	// end tbs

	AlgorithmIdentifier signatureAlgorithm;

	// Bit String Signatur Objekt!
	DERBitString signatureValue;

	/**
	 * Erzeugung der BRAKSignedPublicKey für die angegebene Version.
	 *
	 * @param publicKey
	 * @param privilege
	 * @throws IOException
	 */
	public BRAKSignedPublicKey(PublicKey publicKey, Privilege privilege, String poSafeId, Version version)
					throws IOException
	{
		// Delegates with the enum's numeric value, so V1 becomes 0 and V2 becomes 1.
		this(publicKey, privilege, poSafeId, version.value);
	}

	/**
	 * Erzeugung der BRAKSignedPublicKey für gewünschte Version. poSafeId wird nur bei Versionen >1 gesetzt.
	 *
	 * @param publicKey
	 * @param privilege
	 * @throws IOException
	 */
	public BRAKSignedPublicKey(PublicKey publicKey, Privilege privilege, String poSafeId, int version)
					throws IOException
	{
		// The key's encoded form is parsed back into a SubjectPublicKeyInfo so it can be placed in
		// the sequence as an ASN.1 element.
		byte[] encoded = publicKey.getEncoded();
		try (ASN1InputStream is = new ASN1InputStream(encoded))
		{
			this.publicKey = SubjectPublicKeyInfo.getInstance(is.readObject());
		}
		this.privilege = new ASN1Integer(privilege.value);
		this.version = new ASN1Integer(version);
		// With version 0 the poSafeId argument is ignored and the field stays null; with
		// Version.V2 (value 1) it is stored.
		if (version > 0)
		{
			this.poSafeId = new DERUTF8String(poSafeId);
		}
	}

	// Parsen eines BRAKSignedPublicKey, also des Outer

	public BRAKSignedPublicKey(ASN1Sequence seq)
	{
		version = ASN1Integer.getInstance(seq.getObjectAt(0));
		signingPublicKey = SubjectPublicKeyInfo.getInstance(seq.getObjectAt(1));
		// Index 2 is the inner to-be-signed sequence, whose elements are read after the outer
		// fields.
		ASN1Sequence signedDataSequence = ASN1Sequence.getInstance(seq.getObjectAt(2));
		signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(3));
		signatureValue = DERBitString.getInstance(seq.getObjectAt(4));
		privilege = ASN1Integer.getInstance(signedDataSequence.getObjectAt(0));
		publicKey = SubjectPublicKeyInfo.getInstance(signedDataSequence.getObjectAt(1));

		try
		{
			// A missing third element or a non-UTF8String there raises an exception, which is read
			// as a version 1 structure without ID.
			poSafeId = DERUTF8String.getInstance(signedDataSequence.getObjectAt(2));
		}
		catch (Exception e)
		{
			// Versionen 1 haben keine PO Safe ID
			poSafeId = null;
		}
	}

	// parsen der DER Enkodierung

	public static BRAKSignedPublicKey getInstance(byte[] derEncoded) throws IOException
	{
		try (ASN1InputStream is = new ASN1InputStream(derEncoded))
		{
			// Reads only the first ASN.1 object from the bytes and hands it to the Object
			// overload, which expects a SEQUENCE.
			return getInstance(is.readObject());
		}
	}

	public static BRAKSignedPublicKey getInstance(ASN1TaggedObject obj, boolean explicit) // NOSONAR
	{
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public static BRAKSignedPublicKey getInstance(Object obj)
	{
		// An existing instance is returned as is, a SEQUENCE is parsed, and anything else is
		// rejected.
		if (obj instanceof BRAKSignedPublicKey)
		{
			return (BRAKSignedPublicKey)obj;
		}

		if (obj instanceof ASN1Sequence)
		{
			return new BRAKSignedPublicKey((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	/**
	 * Erzeugt die ASN.1-Struktur
	 *
	 * @return DERSequence
	 */
	@Override
	public ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector elements;
		ASN1EncodableVector subElements = new ASN1EncodableVector();
		// tbs data
		subElements.add(privilege);
		subElements.add(publicKey);
		// conditional field for version 2 and higher
		if (version.getValue().intValue() > 0)
		{
			subElements.add(poSafeId);
		}

		elements = new ASN1EncodableVector();
		elements.add(version);
		elements.add(signingPublicKey);
		elements.add(new DERSequence(subElements));
		elements.add(signatureAlgorithm);
		elements.add(signatureValue);

		return new DERSequence(elements);
	}

	/**
	 * Get version
	 *
	 * @return Version
	 */
	public Version getVersion()
	{
		// Version numbers without a matching constant, e.g. 5, map to UNKNOWN, as does an unset
		// field.
		return version == null ? Version.UNKNOWN : Version.valueOf(version.getValue().intValue());
	}

	/**
	 * Get signingPublicKey
	 *
	 * @return SubjectPublicKeyInfo
	 */
	public SubjectPublicKeyInfo getSigningPublicKey()
	{
		return signingPublicKey;
	}

	/**
	 * Set SigningPublicKey
	 */
	public void setSigningPublicKey(PublicKey signingPublicKey) throws IOException
	{
		byte[] encoded = signingPublicKey.getEncoded();
		try (ASN1InputStream is = new ASN1InputStream(encoded))
		{
			this.signingPublicKey = SubjectPublicKeyInfo.getInstance(is.readObject());
		}
	}

	/**
	 * Get privilege
	 *
	 * @return Privilege
	 */
	public Privilege getPrivilege()
	{
		// The integer is widened to long and autoboxed for Privilege.valueOf; unmatched values
		// give UNKNOWN.
		return privilege == null ? Privilege.UNKNOWN : Privilege.valueOf(privilege.getValue().longValue());
	}


	/**
	 * Get poSafeId
	 *
	 * @return String
	 */
	public String getPoSafeId()
	{
		return poSafeId == null ? null : poSafeId.getString();
	}

	/**
	 * Get publicKey
	 *
	 * @return SubjectPublicKeyInfo
	 */
	public SubjectPublicKeyInfo getPublicKey()
	{
		return publicKey;
	}


	/**
	 * Get signatureAlgorithmIdentifier
	 *
	 * @return AlgorithmIdentifier
	 */
	public AlgorithmIdentifier getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm)
	{
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * Get signatureValue
	 *
	 * @return byte array
	 */
	public byte[] getSignatureValue()
	{
		return signatureValue == null ? null : signatureValue.getBytes();
	}

	/**
	 * Set signatureValue
	 */
	public void setSignatureValue(byte[] signatureValue)
	{
		// Wraps the raw bytes as a bit string with no unused bits.
		this.signatureValue = new DERBitString(signatureValue);
	}

	/**
	 * Returns the DER bytes of the inner sequence alone, the input to signing or verification, so
	 * version and the to-be-signed fields must be set first.
	 */
	public byte[] getSignedDataDEREncoded() throws IOException
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(privilege);
		v.add(publicKey);
		// conditional field for version 2 and higher
		if (version.getValue().intValue() > 0)
		{
			v.add(poSafeId);
		}

		return new DERSequence(v).getEncoded(ASN1Encoding.DER);
	}
}

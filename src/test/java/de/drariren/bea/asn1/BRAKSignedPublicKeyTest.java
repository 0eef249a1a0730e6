/*
 * Round-trip checks of BRAKSignedPublicKey: build it, sign the DER of its signed part, encode,
 * parse back with getInstance and compare each field. A version 1 key shows that the safe id is
 * dropped, and a DER value that is not a SEQUENCE must be refused.
 */
package de.drariren.bea.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1Integer;
import org.junit.jupiter.api.Test;

import de.drariren.bea.asn1.BRAKSignedPublicKeyConstants.Privilege;
import de.drariren.bea.asn1.BRAKSignedPublicKeyConstants.Version;

class BRAKSignedPublicKeyTest
{
	@Test
	void buildEncodeParseAndVerify() throws Exception
	{
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair signer = gen.generateKeyPair();
		KeyPair holder = gen.generateKeyPair();

		// holder's key is the one being certified; signer's key only signs it.
		BRAKSignedPublicKey key = new BRAKSignedPublicKey(holder.getPublic(), Privilege.ENCRYPTION, "safe-id-1", Version.V2);
		key.setSigningPublicKey(signer.getPublic());
		key.setSignatureAlgorithm(BRAKSignedPublicKeyConstants.sha256WithRSAEncryption);
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(signer.getPrivate());
		// The signature covers getSignedDataDEREncoded, so every signed field must be set before
		// it is computed; verifying against the parsed object's encoding proves parsing yields the
		// same bytes.
		sig.update(key.getSignedDataDEREncoded());
		key.setSignatureValue(sig.sign());

		BRAKSignedPublicKey parsed = BRAKSignedPublicKey.getInstance(key.getEncoded());

		assertEquals(Version.V2, parsed.getVersion());
		assertEquals(Privilege.ENCRYPTION, parsed.getPrivilege());
		assertEquals("safe-id-1", parsed.getPoSafeId());
		assertArrayEquals(holder.getPublic().getEncoded(), parsed.getPublicKey().getEncoded());
		assertArrayEquals(signer.getPublic().getEncoded(), parsed.getSigningPublicKey().getEncoded());
		Signature check = Signature.getInstance("SHA256withRSA");
		check.initVerify(signer.getPublic());
		check.update(parsed.getSignedDataDEREncoded());
		assertTrue(check.verify(parsed.getSignatureValue()));
	}

	@Test
	void versionOneHasNoPoSafeId() throws Exception
	{
		// No initialize call, so the generator's default key size applies.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// A safe id is passed, yet the parsed key reports null: version 1 leaves it out of the
		// encoding. The three-byte signature value is never verified, it only has to survive
		// encoding.
		BRAKSignedPublicKey key = new BRAKSignedPublicKey(pair.getPublic(), Privilege.AUTHORIZATION, "ignored", Version.V1);
		key.setSigningPublicKey(pair.getPublic());
		key.setSignatureAlgorithm(BRAKSignedPublicKeyConstants.sha256WithRSAEncryption);
		key.setSignatureValue(new byte[] {1, 2, 3});

		BRAKSignedPublicKey parsed = BRAKSignedPublicKey.getInstance(key.getEncoded());

		assertEquals(Version.V1, parsed.getVersion());
		assertEquals(Privilege.AUTHORIZATION, parsed.getPrivilege());
		assertEquals(null, parsed.getPoSafeId());
	}

	@Test
	void malformedInputIsRefused() throws Exception
	{
		// The DER of a lone INTEGER 7 must end in IllegalArgumentException rather than a partly
		// parsed key.
		byte[] notASequence = new ASN1Integer(7).getEncoded();
		assertThrows(IllegalArgumentException.class, () -> BRAKSignedPublicKey.getInstance(notASequence));
	}
}

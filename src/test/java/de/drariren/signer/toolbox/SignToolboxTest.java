/*
 * Uses one RSA test token both as a software key and, through the "ocf." properties and the
 * toolkit start, as the card's key, then signs with SignSoftToken, SignBnotk and Pkcs7Tool. Every
 * signature is read back as detached CMS and checked by verified: the embedded certificate equals
 * the token's, the signature verifies through the "BC" provider, and the signing-certificate-v2
 * hash matches that certificate. Signers are closed with quit, in finally where signing can fail,
 * and the card test checks that quit released the card transaction.
 */
package de.drariren.signer.toolbox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.kswtoolkit.KSWToolkit;
import de.drariren.bea.testsupport.TestToken;

/** Signing with a software token (CAdES), with a smartcard key through "OCF", and detached PKCS#7. */
class SignToolboxTest
{
	private static TestToken token;

	@TempDir
	File dir;

	/**
	 * Order matters: asCard sets the properties that the toolkit start reads.
	 */
	@BeforeAll
	static void card() throws Exception
	{
		// the same key is the software token and the card
		token = TestToken.create("Erika Mustermann", "geheim").asCard();
		// the toolkit start registers "BC" (Pkcs7Tool checks with it) and "OCF" and reads the card
		KSWToolkit.getInstance();
	}

	/**
	 * A new content signer for each use, over the token's private key.
	 */
	private static ContentSigner softSigner() throws Exception
	{
		return new JcaContentSignerBuilder("SHA256withRSA").build(token.key);
	}

	/** The detached CMS signature verifies over the content with its embedded signer certificate, which the
	 *  signing-certificate-v2 attribute names; returns the signer. */
	private static SignerInformation verified(byte[] content, byte[] p7s) throws Exception
	{
		// The content is passed alongside, since a detached CMS does not carry it.
		CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(content), p7s);
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		// The certificate is looked up by the signer identifier, not taken as simply the first
		// one.
		X509CertificateHolder certificate = (X509CertificateHolder)signed.getCertificates().getMatches(signer.getSID()).iterator().next();
		assertArrayEquals(token.certificate.getEncoded(), certificate.getEncoded());
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certificate)));
		SigningCertificateV2 essCert = SigningCertificateV2.getInstance(
				signer.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2).getAttrValues().getObjectAt(0));
		// The ESS attribute's first entry must hold the SHA-256 hash of the DER-encoded
		// certificate.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()), essCert.getCerts()[0].getCertHash());
		return signer;
	}

	private File file(String name, String text) throws Exception
	{
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	void softTokenSignsFilesAsCades() throws Exception
	{
		File a = file("a.txt", "Schriftsatz");
		File b = file("b.txt", "Anlage K1");
		SignSoftToken sign = new SignSoftToken(softSigner(), token.certificate);
		List<File> signatures;
		try
		{
			// The set lists output names to avoid: with a.txt.p7s and a.txt_01.p7s taken, a.txt
			// gets a.txt_02.p7s, while b.txt keeps the plain b.txt.p7s.
			signatures = sign.signBulk(List.of(a, b), Set.of("a.txt.p7s", "a.txt_01.p7s"));
		}
		finally
		{
			// quit runs even when signing throws, so the signer is closed in every case.
			sign.quit();
		}

		assertEquals(List.of(new File(dir, "a.txt_02.p7s"), new File(dir, "b.txt.p7s")), signatures);
		verified(Files.readAllBytes(a.toPath()), Files.readAllBytes(signatures.get(0).toPath()));
		verified(Files.readAllBytes(b.toPath()), Files.readAllBytes(signatures.get(1).toPath()));
	}

	@Test
	void signingAMissingFileFailsWithoutSignature() throws Exception
	{
		SignSoftToken sign = new SignSoftToken(softSigner(), token.certificate);
		// The missing input surfaces as a RuntimeException whose cause is the
		// FileNotFoundException, and no signature file may be left behind.
		RuntimeException e = assertThrows(RuntimeException.class, () -> sign.sign(new File(dir, "fehlt.txt"), Set.of()));
		sign.quit();
		assertInstanceOf(FileNotFoundException.class, e.getCause());
		assertFalse(new File(dir, "fehlt.txt.p7s").exists());
	}

	@Test
	void cardKeySignsThroughOcf() throws Exception
	{
		// The card's key comes from the card listener's key store under the token's alias, with a
		// null password.
		OCFPrivateKey key = (OCFPrivateKey)BeaToolkitContext.getInstance().getCardListener().getKeyStore().getKey(token.alias, null);
		byte[] content = "Schriftsatz vom Karte".getBytes(StandardCharsets.UTF_8);

		SignBnotk sign = new SignBnotk(key);
		InputStream signature;
		try
		{
			// X509Certificate equality compares the encoded forms, so this checks the card hands
			// out the token's own certificate.
			assertEquals(token.certificate, sign.signingCertificate());
			signature = sign.signQualifiedCAdES(new ByteArrayInputStream(content));
		}
		finally
		{
			sign.quit();
		}

		SignerInformation signer = verified(content, signature.readAllBytes());
		// the card's recommended algorithm: RSASSA-PSS
		assertEquals(PKCSObjectIdentifiers.id_RSASSA_PSS.getId(), signer.getEncryptionAlgOID());
		// quit ended the card transaction the constructor began
		assertTrue(key.getCardService().beginTransaction());
		// Releases the transaction just taken, so the card is free again for later tests.
		key.getCardService().endTransaction(true);
	}

	@Test
	void signBnotkWithoutKeyRefusesToSign()
	{
		SignBnotk sign = new SignBnotk(null);
		// With a null key, signQualifiedCAdES throws IllegalAccessException; quit is still called
		// afterwards.
		assertThrows(IllegalAccessException.class, () -> sign.signQualifiedCAdES(new ByteArrayInputStream(new byte[1])));
		sign.quit();
	}

	@Test
	void pkcs7IsCreatedDetachedAndChecked() throws Exception
	{
		byte[] data = "Vollmacht".getBytes(StandardCharsets.UTF_8);
		byte[] pkcs7 = new Pkcs7Tool(data, token.certificate, softSigner()).createPkcs7();

		// Checking needs no signer, only the data and the expected certificate.
		assertTrue(new Pkcs7Tool(data, token.certificate, null).verifyPkcs7(pkcs7));
		// Detached: the CMS carries no content of its own.
		assertEquals(null, new CMSSignedData(pkcs7).getSignedContent());
		verified(data, pkcs7);
	}

	@Test
	void pkcs7CheckFailsOnTamperedContentOtherKeyOrGarbage() throws Exception
	{
		byte[] data = "Vollmacht".getBytes(StandardCharsets.UTF_8);
		byte[] pkcs7 = new Pkcs7Tool(data, token.certificate, softSigner()).createPkcs7();
		X509Certificate other = TestToken.create("Max Mustermann", "x").certificate;

		// Changed content fails with a RuntimeException wrapping the digest mismatch, while a
		// different certificate only yields false and garbage bytes throw.
		RuntimeException tampered = assertThrows(RuntimeException.class,
				() -> new Pkcs7Tool("Vollmacht!".getBytes(StandardCharsets.UTF_8), token.certificate, null).verifyPkcs7(pkcs7));
		assertInstanceOf(CMSSignerDigestMismatchException.class, tampered.getCause());
		assertFalse(new Pkcs7Tool(data, other, null).verifyPkcs7(pkcs7));
		assertThrows(RuntimeException.class, () -> new Pkcs7Tool(data, token.certificate, null).verifyPkcs7(new byte[] {1, 2, 3}));
	}
}

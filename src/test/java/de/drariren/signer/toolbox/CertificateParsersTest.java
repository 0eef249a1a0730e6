/*
 * Builds self-signed EC certificates, with or without an ISIS-MTT admission extension listing
 * profession entries, and small DER sequences shaped like id tokens, then checks what
 * AdmissionParser and IdTokenParser take out of them. The tests expect the first profession item
 * of the first ProfessionInfo, or null when the certificate or its professions are missing, and
 * the UTF8 string that opens the token's inner sequence, with AssertionError for every other
 * shape.
 */
package de.drariren.signer.toolbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;
import org.bouncycastle.asn1.isismtt.x509.AdmissionSyntax;
import org.bouncycastle.asn1.isismtt.x509.Admissions;
import org.bouncycastle.asn1.isismtt.x509.ProfessionInfo;
import org.bouncycastle.asn1.x500.DirectoryString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** The profession from a certificate's admission extension, the id from an id token. */
class CertificateParsersTest
{
	/**
	 * A null professions array leaves the extension out; an empty one adds an admission with no
	 * profession infos, so the two cases reach different paths.
	 */
	private static X509Certificate certificate(ProfessionInfo... professions) throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Notarin Beispiel, C=DE");
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
				new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic());
		if (professions != null)
		{
			// The admission carries neither admission authority nor naming authority, only the
			// profession infos.
			Admissions admissions = new Admissions(null, null, professions);
			builder.addExtension(ISISMTTObjectIdentifiers.id_isismtt_at_admission, false,
					new AdmissionSyntax(null, new DERSequence(admissions)));
		}
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
	}

	private static ProfessionInfo profession(String... items)
	{
		DirectoryString[] strings = new DirectoryString[items.length];
		for (int i = 0; i < items.length; i++)
		{
			strings[i] = new DirectoryString(items[i]);
		}
		// Each item becomes one DirectoryString profession item; the registration number is fixed
		// and the other fields stay null.
		return new ProfessionInfo(null, strings, null, "0815", null);
	}

	@Test
	void professionIsReadFromTheAdmission() throws Exception
	{
		X509Certificate certificate = certificate(profession("Notarin", "Rechtsanwältin"), profession("Steuerberaterin"));
		// Two profession infos, the first with two items: only "Notarin", the first item of the
		// first info, is expected.
		assertEquals("Notarin", new AdmissionParser().professionInfo(certificate));
	}

	@Test
	void noAdmissionOrNoProfessionGivesNull() throws Exception
	{
		AdmissionParser parser = new AdmissionParser();
		assertNull(parser.professionInfo(null));
		// The cast passes a null array, not an array holding one null element.
		assertNull(parser.professionInfo(certificate((ProfessionInfo[])null)));
		assertNull(parser.professionInfo(certificate()));
	}

	private static byte[] token(ASN1Encodable... first) throws Exception
	{
		// Shape: an outer sequence of the inner sequence built from the arguments, followed by a
		// UTF8 string in the signature's place.
		return new DERSequence(new ASN1Encodable[] { new DERSequence(first), new DERUTF8String("signature") }).getEncoded();
	}

	@Test
	void idIsReadFromTheIdToken() throws Exception
	{
		byte[] idToken = token(new DERUTF8String("7f1c3a52-9e0b-4d8e-8a54-0c2b1e6f9d10"), new DERUTF8String("Notarin Beispiel"));
		assertEquals("7f1c3a52-9e0b-4d8e-8a54-0c2b1e6f9d10", new IdTokenParser().uuid(idToken));
	}

	@Test
	void malformedIdTokenIsRefused() throws Exception
	{
		IdTokenParser parser = new IdTokenParser();
		// The cases in order: bytes that do not parse as a token, a bare string, a sequence
		// without an inner sequence, an empty inner sequence, and an inner sequence opening with a
		// PrintableString instead of a UTF8 string.
		assertThrows(AssertionError.class, () -> parser.uuid(new byte[] { 0x30, 0x05, 0x01 }));
		assertThrows(AssertionError.class, () -> parser.uuid(new DERUTF8String("uuid").getEncoded()));
		assertThrows(AssertionError.class, () -> parser.uuid(new DERSequence(new DERUTF8String("uuid")).getEncoded()));
		assertThrows(AssertionError.class, () -> parser.uuid(token()));
		assertThrows(AssertionError.class, () -> parser.uuid(token(new DERPrintableString("uuid"))));
	}
}

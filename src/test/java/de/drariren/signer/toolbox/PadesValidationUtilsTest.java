/*
 * Builds a minimal one-page PDF by hand, signs it once or twice at PAdES baseline B with DSS and a
 * shared RSA test token, writes it to a temp directory and checks what PadesValidationUtils.parse
 * reports. Each signature is expected as one revision with its dictionary fields, a SHA-256 digest
 * over exactly the bytes its byte range names, and a CMS holding the token's certificate. An
 * unsigned PDF yields no revisions, and a bare CMS file is refused with IllegalStateException.
 */
package de.drariren.signer.toolbox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.brak.bea.validation.dto.v1.DigestAlgorithm;
import de.brak.bea.validation.dto.v1.pades.PdfSignatureDocument;
import de.brak.bea.validation.dto.v1.pades.PdfSignatureRevision;
import de.brak.bea.validation.dto.v1.pades.PdfSignatureRevisionData;
import de.drariren.bea.testsupport.TestToken;
import de.drariren.signer.toolbox.validation.PadesValidationUtils;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.pades.PAdESSignatureParameters;
import eu.europa.esig.dss.pades.signature.PAdESService;
import eu.europa.esig.dss.spi.validation.CommonCertificateVerifier;

/** The PAdES signatures (revisions) of a PDF signed for the run. */
class PadesValidationUtilsTest
{
	private static TestToken token;

	/**
	 * JUnit gives each test a new empty directory and deletes it afterwards.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void token() throws Exception
	{
		token = TestToken.create("Erika Mustermann", "geheim");
	}

	/** A one-page PDF with nothing on it. */
	private static byte[] blankPdf()
	{
		// Objects 1 to 3 in this order: catalog, page tree with one kid, and the page; the
		// references 2 0 R and 3 0 R rely on that numbering.
		String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.7\n");
		// "0 4" declares four entries: the free object 0 plus the three objects below.
		StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++)
		{
			// The offset is taken before the object is appended, so it points at its "N 0 obj"
			// line; %010d pads to the ten digits an xref entry needs, e.g. the first object
			// follows the 9 bytes of "%PDF-1.7\n" and gets 0000000009.
			xref.append("%010d 00000 n \n".formatted(pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		// startxref must give the byte offset of the "xref" keyword, which starts right after the
		// last object.
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<</Size 4/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
		// Only ASCII characters are used, so the StringBuilder's char counts equal the byte
		// offsets written into the xref.
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * DSS signs in three steps: getDataToSign yields the bytes, a plain JCA Signature signs them
	 * with the token's key, and signDocument embeds the value; the RSA_SHA256 algorithm named
	 * there must match the SHA256withRSA used here.
	 */
	private static DSSDocument sign(DSSDocument pdf, String signerName) throws Exception
	{
		PAdESSignatureParameters parameters = new PAdESSignatureParameters();
		parameters.setSignatureLevel(SignatureLevel.PAdES_BASELINE_B);
		parameters.setDigestAlgorithm(eu.europa.esig.dss.enumerations.DigestAlgorithm.SHA256);
		parameters.setSigningCertificate(new CertificateToken(token.certificate));
		parameters.setSignerName(signerName);
		parameters.setReason("Freigabe");
		parameters.setLocation("Berlin");
		PAdESService service = new PAdESService(new CommonCertificateVerifier());
		ToBeSigned toBeSigned = service.getDataToSign(pdf, parameters);
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(token.key);
		signature.update(toBeSigned.getBytes());
		return service.signDocument(pdf, parameters, new SignatureValue(SignatureAlgorithm.RSA_SHA256, signature.sign()));
	}

	private File write(String name, byte[] content) throws Exception
	{
		File file = new File(dir, name);
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	void revisionsOfASignedPdfAreRead() throws Exception
	{
		DSSDocument once = sign(new InMemoryDocument(blankPdf(), "brief.pdf"), "Erika Mustermann");
		// Signing the already signed document adds the second signature as a new revision, so the
		// output holds two.
		byte[] twice = sign(once, "Max Mustermann").openStream().readAllBytes();
		File file = write("brief-signiert.pdf", twice);

		PdfSignatureDocument document = PadesValidationUtils.parse(file);

		assertEquals("brief-signiert.pdf", document.name());
		List<PdfSignatureRevision> revisions = document.revisions();
		assertEquals(List.of("revision1", "revision2"), revisions.stream().map(PdfSignatureRevision::name).toList());
		for (PdfSignatureRevision revision : revisions)
		{
			PdfSignatureRevisionData dictionary = revision.signatureDictionary();
			assertEquals("Freigabe", dictionary.reason());
			assertEquals("Berlin", dictionary.location());
			assertEquals("Adobe.PPKLite", dictionary.filter());
			assertEquals("ETSI.CAdES.detached", dictionary.subFilter());

			// the digest is the SHA-256 over the bytes the byte range names
			List<Integer> range = dictionary.byteRange();
			assertEquals(4, range.size());
			ByteArrayOutputStream signedBytes = new ByteArrayOutputStream();
			// The byte range is offset, length, offset, length; the gap between the two parts
			// holds the signature itself.
			signedBytes.write(twice, range.get(0), range.get(1));
			signedBytes.write(twice, range.get(2), range.get(3));
			assertEquals(DigestAlgorithm.SHA256, revision.digestAlgorithm());
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signedBytes.toByteArray()), revision.digestValue());

			// getMatches(null) returns every certificate in the CMS; the first one is taken as the
			// signer's.
			X509CertificateHolder signer = (X509CertificateHolder)new CMSSignedData(revision.cms()).getCertificates().getMatches(null).iterator().next();
			assertArrayEquals(token.certificate.getEncoded(), signer.getEncoded());
		}
		assertEquals(List.of("Erika Mustermann", "Max Mustermann"),
				revisions.stream().map(revision -> revision.signatureDictionary().signerName()).toList());
		// only the later signature covers the whole file
		assertEquals(List.of(false, true), revisions.stream().map(PdfSignatureRevision::allOriginalBytesCovered).toList());
		// The second part of the last range ends where the file ends: its offset plus its length
		// equals the file length.
		List<Integer> last = revisions.get(1).signatureDictionary().byteRange();
		assertEquals(twice.length, last.get(2) + last.get(3));
	}

	@Test
	void unsignedPdfHasNoRevisions() throws Exception
	{
		assertEquals(List.of(), PadesValidationUtils.parse(write("leer.pdf", blankPdf())).revisions());
	}

	@Test
	void cadesSignatureIsNoPdfSignature() throws Exception
	{
		// A detached CMS over the PDF bytes, not a PDF, which parse must refuse.
		byte[] p7s = new Pkcs7Tool(blankPdf(), token.certificate, new JcaContentSignerBuilder("SHA256withRSA").build(token.key)).createPkcs7();
		assertThrows(IllegalStateException.class, () -> PadesValidationUtils.parse(write("brief.pdf.p7s", p7s)));
	}
}

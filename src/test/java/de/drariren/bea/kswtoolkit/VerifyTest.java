/*
 * Checks the toolkit's verification of message and attachment signatures against a service named
 * by SERVER_URL and configured through a TestCommunicator. message builds a received message whose
 * project CoCo may be signed over the digest of one attachment while a different attachment is
 * sent, so a mismatch shows up as a failed check. verifyAttachment writes a detached CMS signature
 * and a content file into a per-test temporary directory and passes both for verification. Message
 * results carry German status words and attachment results English ones, as the assertions show.
 */
package de.drariren.bea.kswtoolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeFactory;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncKeyInfoSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedDataSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedObjectSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.dto.MetaDataSoapDTO;
import de.brak.bea.application.dto.soap.dto.RecipientSoapDTO;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiVerificationResult;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.crypto.sign.Attachment;
import de.drariren.bea.beaToolkit.crypto.sign.CoCoSigner;
import de.drariren.bea.beaToolkit.crypto.sign.CoCoUtils;
import de.drariren.bea.beaToolkit.osci.CoCoCreator;
import de.drariren.bea.beaToolkit.osci.model.CoCoDescription;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.VerifyAttachmentPayload;
import de.drariren.bea.kswtoolkit.payload.VerifyMessagePayload;
import de.drariren.bea.testsupport.TestCommunicator;
import de.drariren.bea.testsupport.TestToken;

/** Verify a message's and an attachment's signatures with the local verification stand-in. */
class VerifyTest
{
	/**
	 * A host under the reserved .invalid domain, which does not resolve. The same URL is set both
	 * in the backend's verification config and in the attachment payload.
	 */
	private static final String SERVER_URL = "https://verify.invalid/VerificationService";
	private static final String GCM = "http://www.w3.org/2009/xmlenc11#aes256-gcm";
	private static final String SESSION = "session-verify";
	private static final byte[] ATTACHMENT = "%PDF-1.4 Anlage K1".getBytes(StandardCharsets.UTF_8);
	private static final byte[] CLAIM = "Klage in Sachen A gegen B".getBytes(StandardCharsets.UTF_8);

	private static TestToken signer;
	/**
	 * The server token's certificate serves both as the recipient's certificate and as the
	 * verification server's signature certificate.
	 */
	private static TestToken server;
	/**
	 * The session handler encrypts the subject and wraps each message key, and verifyMessage
	 * passes it to the toolkit to undo both.
	 */
	private static AESHandler session;

	/**
	 * JUnit fills this instance field with a new directory for each test method.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		signer = TestToken.create("Anna Anwalt", "pin");
		server = TestToken.create("Pruefserver", "pin");
		TestCommunicator backend = new TestCommunicator().withCertificate("SAFE-SENDER", signer.certificate)
				.withCertificate("SAFE-RECIPIENT", server.certificate);
		backend.verificationConfig.setServerURL(SERVER_URL);
		backend.verificationConfig.setServerSignatureCertificate(server.certificate.getEncoded());
		// The singleton's communicator is replaced here, so these tests use this backend
		// regardless of what other test classes set.
		KSWToolkit.getInstance().setCommunicator(backend);
		session = new AESHandler();
	}

	/**
	 * A received message as the server hands it out: its project CoCo (made by CoCoCreator, signed by CoCoSigner over
	 * signedAttachment unless that is null) and its attachment encrypted under a message key wrapped with the session key.
	 */
	private static MessageResponseSoapDTO message(byte[] signedAttachment, byte[] sentAttachment) throws Exception
	{
		// A fresh message key for each message encrypts both the CoCo and the attachment.
		AESHandler messageKey = new AESHandler();
		AttachmentDTO reference = new AttachmentDTO();
		reference.setReference("anlage.pdf");
		reference.setKey(new byte[] { 1 });
		// The CoCo holds the message XML and names the attachment by the same reference the
		// message's attachment carries.
		byte[] coco = CoCoCreator.getCocoByDescriptions("project_coco",
				List.of(new CoCoDescription("nachricht.xml", "<Nachricht>Anbei die Anlage.</Nachricht>".getBytes(StandardCharsets.UTF_8))),
				Set.of(reference), GCM);
		// A null value leaves the CoCo unsigned, which the toolkit reports as
		// VERIFY_MESSAGE_EXCEPTION.
		if (signedAttachment != null)
		{
			ByteArrayOutputStream signed = new ByteArrayOutputStream();
			// The CoCo is signed under author_signature, the same name the certificate map uses
			// below for the signer's certificate. The recorded digest is the SHA-256 of
			// signedAttachment, not of the bytes that are actually sent.
			new CoCoSigner().signCoco(new ByteArrayInputStream(coco), signed, signer.key, "author_signature",
					new ArrayList<>(List.of(new Attachment("anlage.pdf", CoCoUtils.getBase64Digest(signedAttachment, "SHA-256")))));
			coco = signed.toByteArray();
		}
		MessageResponseSoapDTO message = new MessageResponseSoapDTO();
		message.setMessageId(4711L);
		message.setSymEncAlgorithm(GCM);
		message.setCertificateMap(Map.of("author_signature", signer.certificate.getEncoded()));
		EncryptedObjectSoapDTO object = new EncryptedObjectSoapDTO();
		object.setEncName("project_coco");
		// encrypt returns the IV, cipher text and tag at indexes 0, 1 and 2, and the attachment
		// below uses the same order.
		byte[][] encrypted = messageKey.encrypt(coco, GCM, SESSION);
		object.setEncIv(encrypted[0]);
		object.setEncData(encrypted[1]);
		object.setEncTag(encrypted[2]);
		EncKeyInfoSoapDTO key = new EncKeyInfoSoapDTO();
		// The message key itself is sealed with the session key through wrapped, like the subject.
		key.setEncKey(wrapped(messageKey.getAESKey()));
		object.getEncKeyInfo().add(key);
		message.getEncryptedObject().add(object);
		AttachmentSoapDTO attachment = new AttachmentSoapDTO();
		attachment.setReference("anlage.pdf");
		encrypted = messageKey.encrypt(sentAttachment, GCM, SESSION);
		attachment.setIv(encrypted[0]);
		attachment.setData(encrypted[1]);
		attachment.setTag(encrypted[2]);
		message.getAttachments().add(attachment);
		MetaDataSoapDTO metaData = new MetaDataSoapDTO();
		metaData.setSender(recipient("SAFE-SENDER"));
		metaData.getAddressee().add(recipient("SAFE-RECIPIENT"));
		metaData.setSubject(wrapped("Anlage K1".getBytes(StandardCharsets.UTF_8)));
		// The receipt time is the current time on each call.
		metaData.setZugegangen(DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()));
		message.setMetaData(metaData);
		return message;
	}

	private static EncryptedDataSoapDTO wrapped(byte[] plain) throws Exception
	{
		// encryptSubject returns the same IV, value and tag layout as encrypt.
		byte[][] encrypted = session.encryptSubject(plain, GCM);
		EncryptedDataSoapDTO result = new EncryptedDataSoapDTO();
		result.setIv(encrypted[0]);
		result.setValue(encrypted[1]);
		result.setTag(encrypted[2]);
		return result;
	}

	private static RecipientSoapDTO recipient(String safeId)
	{
		RecipientSoapDTO recipient = new RecipientSoapDTO();
		recipient.setSafeId(safeId);
		return recipient;
	}

	private static KanzleiVerificationResult verifyMessage(MessageResponseSoapDTO message) throws Exception
	{
		VerifyMessagePayload payload = new VerifyMessagePayload();
		payload.setMessage(message);
		payload.setAesHandler(session);
		payload.setSessionID(SESSION);
		return KSWToolkit.getInstance().verifyMessage(payload);
	}

	@Test
	void messageSignatureIsVerified() throws Exception
	{
		KanzleiVerificationResult result = verifyMessage(message(ATTACHMENT, ATTACHMENT));
		// The HTML report is passed as the failure message, so a wrong status shows the full
		// report.
		assertEquals("erfolgreich", result.getStatus(), result.getHtml());
		// The report names the message file after the message ID 4711.
		assertTrue(result.getHtml().contains("4711.xml"), result.getHtml());
	}

	@Test
	void messageWithAnAttachmentChangedAfterSigningFails() throws Exception
	{
		byte[] changed = "%PDF-1.4 Anlage K2".getBytes(StandardCharsets.UTF_8);
		// The CoCo holds the digest of the K1 file while the K2 file is sent, so the check reports
		// "fehlgeschlagen" instead of raising an error.
		assertEquals("fehlgeschlagen", verifyMessage(message(ATTACHMENT, changed)).getStatus());
	}

	@Test
	void unsignedMessageIsAVerificationError()
	{
		KSWToolkitException e = assertThrows(KSWToolkitException.class, () -> verifyMessage(message(null, ATTACHMENT)));
		assertEquals(KSWToolkitErrorCode.VERIFY_MESSAGE_EXCEPTION, e.getErrorCode());
	}

	private KanzleiVerificationResult verifyAttachment(byte[] signed, byte[] content, byte[] serverCertificate) throws Exception
	{
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// The signature uses SHA256withRSA with the signer's key, and the signer's certificate is
		// embedded so the service can find it in the file.
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.key), signer.certificate));
		generator.addCertificate(new JcaX509CertificateHolder(signer.certificate));
		File contentFile = Files.write(dir.resolve("schriftsatz.txt"), content).toFile();
		File signatureFile = Files.write(dir.resolve("schriftsatz.txt.p7s"),
				generator.generate(new CMSProcessableByteArray(signed), false).getEncoded()).toFile();
		VerifyAttachmentPayload payload = new VerifyAttachmentPayload();
		payload.setContentFile(contentFile);
		payload.setSignatureFile(signatureFile);
		payload.setServerURL(SERVER_URL);
		// The server certificate is given as raw bytes; the last test passes text that is not a
		// certificate at all.
		payload.setServerCert(serverCertificate);
		return KSWToolkit.getInstance().verifyAttachment(payload);
	}

	@Test
	void attachmentSignatureIsVerified() throws Exception
	{
		KanzleiVerificationResult result = verifyAttachment(CLAIM, CLAIM, server.certificate.getEncoded());
		assertEquals("SUCCESS", result.getStatus());
		assertTrue(result.getHtml().contains("schriftsatz.txt.p7s"), result.getHtml());
		// The XML report begins with an XML declaration.
		assertTrue(result.getXml().startsWith("<?xml"), result.getXml());
	}

	@Test
	void attachmentChangedAfterSigningFails() throws Exception
	{
		byte[] changed = "Klage in Sachen A gegen C".getBytes(StandardCharsets.UTF_8);
		// Only one letter of the content differs from what was signed, and the result is the
		// status "FAILED", not an exception.
		assertEquals("FAILED", verifyAttachment(CLAIM, changed, server.certificate.getEncoded()).getStatus());
	}

	@Test
	void unreadableServerCertificateIsAVerificationError()
	{
		KSWToolkitException e = assertThrows(KSWToolkitException.class,
				() -> verifyAttachment(CLAIM, CLAIM, "kein Zertifikat".getBytes(StandardCharsets.UTF_8)));
		// Unreadable certificate bytes end in VERIFY_ATTACHMENT_EXCEPTION rather than in a
		// "FAILED" status.
		assertEquals(KSWToolkitErrorCode.VERIFY_ATTACHMENT_EXCEPTION, e.getErrorCode());
	}
}

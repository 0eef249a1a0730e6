/*
 * Sends one message through the toolkit during setup and then reads it back as its recipient in
 * several ways: full decryption, metadata, folder overview, attachment and a process card.
 * prepareToolkit configures the KSWToolkit singleton with a TestCommunicator backend, algorithm
 * settings and manufacturer data. send encrypts a draft from MailboxServer, and received has
 * MailboxServer hand that request to a reader under the reader's session key. The helpers and most
 * fields are package-visible and static because SmartcardJobsTest calls them and reuses the same
 * backend, tokens and session handlers. The last two tests alter a received copy to reach the
 * toolkit's decryption errors.
 */
package de.drariren.bea.kswtoolkit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.brak.bea.application.dto.common.MetaData;
import de.brak.bea.application.dto.rest.AuthentConfigurationDTO;
import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedDataSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedObjectSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.dto.ProcessCardSoapDTO;
import de.brak.bea.application.dto.soap.types.GetConfigurationResponse;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.ManufacturerConfigDTO;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.AttachmentPayload;
import de.drariren.bea.kswtoolkit.payload.DecryptFolderOverviewPayload;
import de.drariren.bea.kswtoolkit.payload.DecryptMessagePayload;
import de.drariren.bea.kswtoolkit.payload.EncryptMessagePayload;
import de.drariren.bea.kswtoolkit.payload.GetMetaDataPayload;
import de.drariren.bea.kswtoolkit.payload.MessageKSWDTO;
import de.drariren.bea.kswtoolkit.payload.ProcessCardPayload;
import de.drariren.bea.testsupport.TestCommunicator;
import de.drariren.bea.testsupport.TestToken;
import de.brak.bea.server.MailboxServer;

/**
 * Messages, attachments and process cards: a message encrypted by the toolkit and read back by its recipient; the server's
 * part (wrapping keys and subjects for the reader's session) is played here with JCA.
 */
class MessageCryptoTest
{
	/**
	 * The algorithm identifier for AES-256 in GCM mode, used for subject encryption, the process
	 * card and the server's sealing.
	 */
	static final String GCM = "http://www.w3.org/2009/xmlenc11#aes256-gcm";
	/**
	 * SENDER and RECIPIENT are SAFE ids that the backend maps to the two tokens' certificates, and
	 * SESSION is the session ID passed with every payload.
	 */
	static final String SENDER = "SAFE-SENDER", RECIPIENT = "SAFE-RECIPIENT", SESSION = "session-msg";
	static final String SUBJECT = "Schriftsatz in Sachen Müller", BODY = "Sehr geehrte Damen und Herren,\nanbei der Schriftsatz.";
	static final byte[] ATTACHMENT = "%PDF-1.4 Schriftsatz".getBytes(UTF_8);
	/**
	 * A single generator shared by random for the process card key.
	 */
	static final SecureRandom RANDOM = new SecureRandom();

	static TestToken sender, recipient;
	static TestCommunicator backend;
	/**
	 * Each side has its own session AES key; the server side moves message keys and the subject
	 * from the sender's session to the reader's.
	 */
	static AESHandler senderSession, recipientSession;
	/**
	 * The request returned by encryptMessage in sendMessage; every test starts from it.
	 */
	static MessageRequestSoapDTO sent;

	/** Backend, algorithms and manufacturer data as the law-firm software sets them; sender and recipient tokens. */
	static void prepareToolkit() throws Exception
	{
		sender = TestToken.create("Sender", "secret");
		recipient = TestToken.create("Recipient", "secret");
		// The certificates are registered under the SAFE ids that the message metadata uses as
		// sender and addressee.
		backend = new TestCommunicator().withCertificate(SENDER, sender.certificate)
				.withCertificate(RECIPIENT, recipient.certificate);
		// An empty identity is registered for the sender's SAFE id only.
		backend.identities.put(SENDER, new IdentityDTO());
		AuthentConfigurationDTO authent = new AuthentConfigurationDTO();
		// These settings stand for the server's configuration response; the same response object
		// is given to the toolkit below both as encryption configuration and as manufacturer
		// configuration.
		authent.setAsymmetricMessageAlgorithm("PKCS1_OAEP_256");
		authent.setAsymmetricSessionKeyAlgorithm("PKCS1_OAEP_256");
		authent.setSignatureScheme("PSS");
		authent.setSymmetricSubjectEncryption(GCM);
		authent.setSigAlgorithm("SHA256");
		authent.setProductNameAndVersion("Postfach 3.1");
		authent.setProducer("Kammer");
		authent.setRegistrationId("0001");
		GetConfigurationResponse configuration = new GetConfigurationResponse();
		configuration.setAuthentConfiguration(authent);

		// The toolkit is a process-wide singleton, so this setup replaces the communicator and
		// configuration for any test class that uses it afterwards.
		KSWToolkit toolkit = KSWToolkit.getInstance();
		toolkit.setCommunicator(backend);
		toolkit.setEncryptionConfiguration(configuration);
		toolkit.setBeaManufacturerConfig(configuration);
		// The law-firm software's own manufacturer entry, given separately from the one taken from
		// the server configuration.
		toolkit.setKSWManufacturerConfig(new ManufacturerConfigDTO[] { new ManufacturerConfigDTO("Kanzlei 1.0", "Hersteller", "0002") });
		// Each handler is created without arguments, and its key is later read with getAESKey so
		// the server side can wrap keys for it.
		senderSession = new AESHandler();
		recipientSession = new AESHandler();
	}

	/** A draft from the server (message key wrapped with the sender's session key) sent to RECIPIENT. */
	static MessageRequestSoapDTO send() throws Exception
	{
		// Draft 4711 carries the message key wrapped for the sender's session. The attachment is
		// added as plain bytes, which the first test shows come out encrypted in the sent request.
		MessageResponseSoapDTO draft = MailboxServer.draft(4711L, sender.certificate, senderSession.getAESKey());
		AttachmentSoapDTO attachment = new AttachmentSoapDTO();
		attachment.setReference("Schriftsatz.pdf");
		attachment.setType("SCHRIFTSATZ");
		attachment.setData(ATTACHMENT);
		attachment.setSizeKB(1L);
		draft.getAttachments().add(attachment);

		MetaData metaData = new MetaData();
		metaData.setSender(recipient(SENDER));
		// The ArrayList makes the addressee list mutable, unlike List.of.
		metaData.setAddressee(new ArrayList<>(List.of(recipient(RECIPIENT))));
		metaData.setReferenceNumber("AZ 12/24");
		KanzleiMessage message = new KanzleiMessage();
		message.setMessageID("4711");
		message.setOsciSubjectType("NACHRICHT");
		message.setSubject(SUBJECT);
		message.setBody(BODY);
		message.setMetaData(metaData);

		EncryptMessagePayload payload = new EncryptMessagePayload();
		payload.setKanzleiMessage(message);
		payload.setMessage(new MessageKSWDTO(draft));
		payload.setAesHandler(senderSession);
		payload.setSessionID(SESSION);
		// Each call encrypts a new draft; SmartcardJobsTest calls send again to get its own
		// message.
		return KSWToolkit.getInstance().encryptMessage(payload);
	}

	/** The sent message as the server hands it to reader. */
	static MessageResponseSoapDTO received(MessageRequestSoapDTO sent, TestToken reader, AESHandler readerSession) throws Exception
	{
		// Passes the reader's certificate, private key and session AES key to the server side, so
		// the result is decrypted through readerSession.
		return MailboxServer.deliver(sent, reader.certificate, reader.key, readerSession.getAESKey());
	}

	private static byte[] random(int length)
	{
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	private static RecipientDTO recipient(String safeId)
	{
		RecipientDTO recipient = new RecipientDTO();
		recipient.setSafeId(safeId);
		return recipient;
	}

	private static DecryptMessagePayload decryptPayload(MessageResponseSoapDTO message)
	{
		DecryptMessagePayload payload = new DecryptMessagePayload();
		payload.setMessage(message);
		// Decryption always goes through the recipient's session handler and the shared SESSION
		// id.
		payload.setAesHandler(recipientSession);
		payload.setSessionID(SESSION);
		return payload;
	}

	@BeforeAll
	static void sendMessage() throws Exception
	{
		prepareToolkit();
		sent = send();
	}

	@Test
	void sentMessageDecryptsBackForTheRecipient() throws Exception
	{
		// The sent request holds three encrypted objects. Neither the plain subject nor the plain
		// attachment bytes appear in it any more, and the attachment now has a hash value.
		assertEquals(3, sent.getEncryptedObject().size());
		assertFalse(new String(sent.getMetaData().getSubject().getValue(), UTF_8).contains("Müller"));
		AttachmentSoapDTO attachment = sent.getAttachments().get(0);
		assertFalse(Arrays.areEqual(ATTACHMENT, attachment.getData()));
		assertNotNull(attachment.getHashValue());

		// This is the full round trip: the toolkit encrypted the message as sender, and here it
		// decrypts it as recipient.
		KanzleiMessage message = KSWToolkit.getInstance().decryptMessage(decryptPayload(received(sent, recipient, recipientSession)));

		assertEquals(SUBJECT, message.getSubject());
		assertEquals(BODY, message.getBody());
		assertEquals("4711", message.getMessageID());
		assertEquals(SENDER, message.getMetaData().getSender().getSafeId());
		assertEquals(RECIPIENT, message.getMetaData().getAddressee().get(0).getSafeId());
	}

	@Test
	void metaDataComesWithThePlainSubject() throws Exception
	{
		GetMetaDataPayload payload = new GetMetaDataPayload();
		payload.setMessage(received(sent, recipient, recipientSession));
		payload.setAesHandler(recipientSession);
		payload.setSessionID(SESSION);

		// getMetaData decrypts the subject with the session handler and returns it as UTF-8 bytes,
		// with the other fields as sent.
		MetaData metaData = KSWToolkit.getInstance().getMetaData(payload);

		assertEquals(SUBJECT, new String(metaData.getSubject().getValue(), UTF_8));
		assertEquals("AZ 12/24", metaData.getReferenceNumber());
	}

	@Test
	void folderOverviewShowsThePlainSubjects() throws Exception
	{
		MessageOverviewSoapDTO entry = new MessageOverviewSoapDTO();
		entry.setMessageId(4711L);
		// Only the first entry carries an encrypted subject, taken from a received copy. The
		// second has none, and the toolkit still returns an entry for it with the subject "---",
		// keeping both in their order.
		entry.setEncSubject(received(sent, recipient, recipientSession).getMetaData().getSubject());
		MessageOverviewSoapDTO withoutSubject = new MessageOverviewSoapDTO();
		withoutSubject.setMessageId(4712L);
		FolderOverviewSoapDTO folder = new FolderOverviewSoapDTO();
		folder.getMessageOverviews().add(entry);
		folder.getMessageOverviews().add(withoutSubject);
		DecryptFolderOverviewPayload payload = new DecryptFolderOverviewPayload();
		payload.setFolderOverview(folder);
		payload.setAesHandler(recipientSession);

		List<KanzleiMessage> overview = KSWToolkit.getInstance().decryptfolderOverview(payload);

		assertEquals(2, overview.size());
		assertEquals("4711", overview.get(0).getMessageID());
		assertEquals(SUBJECT, overview.get(0).getSubject());
		assertEquals("---", overview.get(1).getSubject());
	}

	@Test
	void attachmentDecryptsToThePlainFile() throws Exception
	{
		MessageResponseSoapDTO message = received(sent, recipient, recipientSession);
		AttachmentPayload payload = new AttachmentPayload();
		payload.setMessage(message);
		// The attachment comes from the same message object, which the toolkit also receives to
		// decrypt it.
		payload.setAttachment(message.getAttachments().get(0));
		payload.setAesHandler(recipientSession);

		File file = KSWToolkit.getInstance().decryptAttachment(payload);

		// The decrypted file is named after the attachment's reference and holds the original
		// bytes.
		assertEquals("Schriftsatz.pdf", file.getName());
		assertArrayEquals(ATTACHMENT, Files.readAllBytes(file.toPath()));
	}

	@Test
	void processCardDecryptsToPlainText() throws Exception
	{
		// The card text is sealed under its own random key, and that key is in turn sealed under
		// the recipient's session key, so decryption takes two GCM steps: session key to card key,
		// then card key to text.
		byte[] cardKey = random(32);
		EncryptedDataSoapDTO data = MailboxServer.seal(cardKey, "<Laufzettel>zugegangen</Laufzettel>".getBytes(UTF_8));
		ProcessCardSoapDTO card = new ProcessCardSoapDTO();
		// IV, cipher text and tag are carried as three separate fields on the card.
		card.setData(data.getValue());
		card.setDataIv(data.getIv());
		card.setDataTag(data.getTag());
		card.setEncKey(MailboxServer.seal(recipientSession.getAESKey(), cardKey));
		card.setSymEncAlgorithm(GCM);
		ProcessCardPayload payload = new ProcessCardPayload();
		payload.setProcessCard(card);
		payload.setAesHandler(recipientSession);

		assertEquals("<Laufzettel>zugegangen</Laufzettel>", KSWToolkit.getInstance().decryptProcessCard(payload).getProcessCard());
	}

	@Test
	void tamperedCipherTextIsADecryptionError() throws Exception
	{
		MessageResponseSoapDTO message = received(sent, recipient, recipientSession);
		// Index 2 is the last of the three objects counted in the first test. Flipping one bit in
		// its middle byte, for example bit 0 of byte 50 in a 100-byte array, makes the GCM tag
		// check fail.
		EncryptedObjectSoapDTO coco = message.getEncryptedObject().get(2);
		byte[] tampered = coco.getEncData().clone();
		tampered[tampered.length / 2] ^= 1;
		coco.setEncData(tampered);

		KSWToolkitException e = assertThrows(KSWToolkitException.class, () -> KSWToolkit.getInstance().decryptMessage(decryptPayload(message)));
		assertEquals(KSWToolkitErrorCode.DECRYPTION_EXCEPTION, e.getErrorCode());
	}

	@Test
	void unknownSymmetricAlgorithmIsADecryptionError() throws Exception
	{
		MessageResponseSoapDTO message = received(sent, recipient, recipientSession);
		// An algorithm identifier the toolkit does not know also ends in DECRYPTION_EXCEPTION
		// rather than in a separate error code.
		message.setSymEncAlgorithm("urn:unknown-cipher");

		KSWToolkitException e = assertThrows(KSWToolkitException.class, () -> KSWToolkit.getInstance().decryptMessage(decryptPayload(message)));
		assertEquals(KSWToolkitErrorCode.DECRYPTION_EXCEPTION, e.getErrorCode());
	}
}

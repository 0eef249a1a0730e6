/*
 * Runs the toolkit's login, session key decryption and attachment signing with a token made into a
 * card by asCard, whose jobs open JavaFX dialogs that the test operates through FxDriver.
 * withCardChosen starts a job, finds its dialog window by title, selects the card entry, clicks OK
 * and returns the job's result. Setup reuses MessageCryptoTest.prepareToolkit, so the toolkit
 * singleton, the backend and the sender and recipient tokens come from that class, and the card is
 * registered with that backend. The privilege test signs with the card through a direct call,
 * without withCardChosen.
 */
package de.drariren.bea.kswtoolkit;

import static de.drariren.bea.beaToolkit.ui.FxDriver.choose;
import static de.drariren.bea.beaToolkit.ui.FxDriver.click;
import static de.drariren.bea.beaToolkit.ui.FxDriver.open;
import static de.drariren.bea.beaToolkit.ui.FxDriver.result;
import static de.drariren.bea.beaToolkit.ui.FxDriver.window;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javax.crypto.Cipher;

import javafx.stage.Stage;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.brak.bea.application.dto.rest.PrivilegeTypeDTO;
import de.brak.bea.application.dto.rest.SignPrivilegeRequestDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedDataSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.dto.SessionKeySoapDTO;
import de.brak.bea.server.MailboxServer;
import de.dalrefen.idp.CramIdpServer;
import de.drariren.bea.asn1.BRAKSignedPublicKey;
import de.drariren.bea.asn1.BRAKSignedPublicKeyConstants;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.oidc.model.CramSessionData;
import de.drariren.bea.kswtoolkit.payload.AttachmentPayload;
import de.drariren.bea.kswtoolkit.payload.DecryptSessionPayload;
import de.drariren.bea.kswtoolkit.payload.LoginUserPayload;
import de.drariren.bea.kswtoolkit.payload.SignPrivilegePayload;
import de.drariren.bea.testsupport.TestToken;

/**
 * Login, session key, attachment signature and postbox privilege with the smartcard stand-in holding a key made for the
 * run, chosen in the dialogs.
 */
class SmartcardJobsTest
{
	private static TestToken card;
	private static CramIdpServer idp;

	@BeforeAll
	static void start() throws Exception
	{
		// The card's password is 123456. The payloads below carry no key store file or password,
		// so in the dialog tests the card is reached through the dialog choice.
		card = TestToken.create("Karl Karte", "123456").asCard();
		// Must run before withToken, since it creates MessageCryptoTest.backend.
		MessageCryptoTest.prepareToolkit();
		// the login dialog offers only tokens the backend knows as active
		MessageCryptoTest.backend.withToken(card.certificate, "Karte");
		idp = CramIdpServer.start();
	}

	@AfterAll
	static void stop()
	{
		idp.close();
	}

	/** Runs the job as the caller does; the user chooses the card in the dialog it opens and clicks OK. */
	private static <T> T withCardChosen(String title, Callable<T> job) throws Exception
	{
		// open runs the job asynchronously and returns a future, so the test thread stays free to
		// work the dialog while the job waits for it.
		CompletableFuture<T> running = open(job);
		// The stage is looked up by the dialog title that each job passes in.
		Stage stage = window(title);
		choose(stage, "Karl Karte");
		click(stage, "OK");
		return result(running);
	}

	@Test
	void loginWithTheCardChosenInTheDialog() throws Exception
	{
		LoginUserPayload payload = new LoginUserPayload();
		// Only the address is set; the card and its key come from the choice made in the dialog.
		payload.setAddress(idp.getEndpoint());

		CramSessionData session = withCardChosen("Anmelden", () -> KSWToolkit.getInstance().loginUser(payload));

		assertTrue(idp.isAuthenticated(session.cramSessionId()));
		assertEquals(card.certificate, session.certificate());
	}

	@Test
	void sessionKeyDecryptedWithTheCardChosenInTheDialog() throws Exception
	{
		byte[] aesKey = new byte[32];
		new SecureRandom().nextBytes(aesKey);
		// Here the session key is wrapped with RSA-OAEP and SHA-256 through the Bouncy Castle
		// provider, unlike the PKCS#1 v1.5 wrapping in LoginAndSessionKeyTest.
		Cipher rsa = Cipher.getInstance("RSA/NONE/OAEPWithSHA256AndMGF1Padding", "BC");
		rsa.init(Cipher.ENCRYPT_MODE, card.certificate.getPublicKey());
		SessionKeySoapDTO sessionKey = new SessionKeySoapDTO();
		sessionKey.setSessionKey(rsa.doFinal(aesKey));
		DecryptSessionPayload payload = new DecryptSessionPayload();
		// This session ID is checked at the end as the one the backend saw during the token check.
		payload.setSessionID("sitzung-k8");
		payload.setSessionKey(sessionKey);
		// The text is sealed with GCM directly under the raw AES key, so it opens only if the
		// handler holds exactly that key.
		EncryptedDataSoapDTO sealed = MailboxServer.seal(aesKey, "Schriftsatz".getBytes(UTF_8));

		// The session key job opens the same "Anmelden" dialog as the login.
		AESHandler handler = withCardChosen("Anmelden", () -> KSWToolkit.getInstance().decryptSessionKey(payload));

		assertArrayEquals("Schriftsatz".getBytes(UTF_8), handler.decrypt(sealed.getIv(), sealed.getValue(), sealed.getTag(), MessageCryptoTest.GCM));
		// the dialog asks the caller's backend about the tokens in the caller's session
		assertEquals("sitzung-k8", MessageCryptoTest.backend.tokenCheckSessionID);
	}

	@Test
	void attachmentSignedWithTheCardChosenInTheSignDialog() throws Exception
	{
		// A new message from MessageCryptoTest.send, as it is received by the recipient.
		MessageResponseSoapDTO message = MessageCryptoTest.received(MessageCryptoTest.send(), MessageCryptoTest.recipient,
				MessageCryptoTest.recipientSession);
		AttachmentPayload payload = new AttachmentPayload();
		payload.setMessage(message);
		payload.setAttachment(message.getAttachments().get(0));
		payload.setAesHandler(MessageCryptoTest.recipientSession);

		List<File> signatures = withCardChosen("Signieren", () -> KSWToolkit.getInstance().signAttachment(payload));

		// One detached signature file is expected, named after the attachment with .p7s appended.
		assertEquals(List.of("Schriftsatz.pdf.p7s"), signatures.stream().map(File::getName).toList());
		// The CMS signature is detached, so the content is supplied separately as the plain
		// attachment bytes; verification shows that the card signed the decrypted content.
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(MessageCryptoTest.ATTACHMENT), Files.readAllBytes(signatures.get(0).toPath()));
		SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
		// Only the first signer is checked, against the card's certificate.
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(card.certificate)));
	}

	@Test
	void privilegeSignedWithTheCard() throws Exception
	{
		SignPrivilegeRequestDTO request = new SignPrivilegeRequestDTO();
		request.setPostboxSafeId(MessageCryptoTest.RECIPIENT);
		request.setPrivilegeType(PrivilegeTypeDTO.AUTH);
		// The card's certificate is named as the expected signer, and the recipient's public key
		// is the one placed in the signed structure, as the assertions below check.
		request.setExpectedSignCertificate(card.certificate.getEncoded());
		request.setRecipientCertificate(MessageCryptoTest.recipient.certificate.getEncoded());
		request.setVersion(BRAKSignedPublicKeyConstants.Version.V2);
		SignPrivilegePayload payload = new SignPrivilegePayload();
		payload.setSignPrivilegeRequest(request);
		// The digest requested here matches the SHA-256 used to check the signature below.
		payload.setSigAlgorithm("SHA256");

		BRAKSignedPublicKey signed = BRAKSignedPublicKey.getInstance(KSWToolkit.getInstance().addSignedPrivilege(payload).getSignature());

		// The request's PrivilegeTypeDTO.AUTH comes back in the signed structure as
		// Privilege.AUTHORIZATION.
		assertEquals(BRAKSignedPublicKeyConstants.Privilege.AUTHORIZATION, signed.getPrivilege());
		assertArrayEquals(MessageCryptoTest.recipient.certificate.getPublicKey().getEncoded(), signed.getPublicKey().getEncoded());
		assertArrayEquals(card.certificate.getPublicKey().getEncoded(), signed.getSigningPublicKey().getEncoded());
		// SHA256withRSAandMGF1 is RSA-PSS with SHA-256; it checks the signature value over the
		// DER-encoded signed data against the card's public key.
		Signature check = Signature.getInstance("SHA256withRSAandMGF1", "BC");
		check.initVerify(card.certificate.getPublicKey());
		check.update(signed.getSignedDataDEREncoded());
		assertTrue(check.verify(signed.getSignatureValue()));
	}
}

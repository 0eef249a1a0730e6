/*
 * Exercises the toolkit's CRAM login and session key decryption against an identity provider
 * started for the class and two software tokens. Each test builds a payload with login or
 * sessionKey, hands it to the KSWToolkit singleton, and checks either the result or the error code
 * that is raised. keyStore writes PKCS12 files that either pair a key with a certificate it does
 * not belong to or hold no key at all, which is how the failure paths are reached. The idp server
 * is shared by all tests and closed once after them.
 */
package de.drariren.bea.kswtoolkit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.brak.bea.application.dto.soap.dto.SessionKeySoapDTO;
import de.dalrefen.commons.net.http.ServerErrorException;
import de.dalrefen.idp.CramIdpServer;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.oidc.model.CramSessionData;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.DecryptSessionPayload;
import de.drariren.bea.kswtoolkit.payload.LoginUserPayload;
import de.drariren.bea.testsupport.TestToken;

/** CRAM login and session key decryption with a software token. */
class LoginAndSessionKeyTest
{
	/**
	 * The token whose key file and certificate the tests log in and decrypt with; its password
	 * also protects every store keyStore writes and every session key payload.
	 */
	private static TestToken token;
	/**
	 * Only its certificate is used, as the partner that does not match token's key.
	 */
	private static TestToken other;
	private static CramIdpServer idp;

	@BeforeAll
	static void start() throws Exception
	{
		// Created once for the class, so both tokens and the server are shared by every test
		// method.
		token = TestToken.create("Anna Anwalt", "geheim");
		other = TestToken.create("Otto Fremd", "geheim");
		idp = CramIdpServer.start();
	}

	@AfterAll
	static void stop()
	{
		// Runs once after all tests; it relies on start having set idp.
		idp.close();
	}

	private static LoginUserPayload login(File keyStore, String password)
	{
		// The file and password unlock the token, and the address points the toolkit at the test
		// server's endpoint. The password is passed as given, so a wrong one reaches the toolkit
		// unchanged.
		LoginUserPayload payload = new LoginUserPayload();
		payload.setKeyStoreFile(keyStore);
		payload.setPasswd(password.toCharArray());
		payload.setAddress(idp.getEndpoint());
		return payload;
	}

	private static DecryptSessionPayload sessionKey(File keyStore, byte[] aesKey, X509Certificate recipient) throws Exception
	{
		// Plays the server's part: the AES key is wrapped with RSA and PKCS#1 v1.5 padding under
		// the recipient's public key, which need not belong to the key in keyStore.
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, recipient.getPublicKey());
		SessionKeySoapDTO dto = new SessionKeySoapDTO();
		dto.setSessionKey(rsa.doFinal(aesKey));
		DecryptSessionPayload payload = new DecryptSessionPayload();
		payload.setKeyStoreFile(keyStore);
		// This is always the main token's password, the same one keyStore writes its files with,
		// so every store built here opens with it.
		payload.setPasswd(token.password);
		payload.setSessionKey(dto);
		return payload;
	}

	/** A key store with the given key (or none) under the given certificate. */
	private static File keyStore(PrivateKey key, X509Certificate certificate) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading with a null stream creates an empty store in memory instead of reading a file.
		store.load(null, null);
		// Without a key only a certificate entry is written, so the store opens but holds no
		// private key under the alias.
		if (key == null)
			store.setCertificateEntry("anna", certificate);
		else
			store.setKeyEntry("anna", key, token.password, new X509Certificate[] { certificate });
		File file = Files.createTempFile("store-", ".p12").toFile();
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// The store is written under the token's password so that a payload carrying that
			// password can open it.
			store.store(out, token.password);
		}
		return file;
	}

	@Test
	void loginSignsTheChallengeOfTheIdp() throws Exception
	{
		CramSessionData session = KSWToolkit.getInstance().loginUser(login(token.file, "geheim"));

		assertTrue(idp.isAuthenticated(session.cramSessionId()));
		assertEquals(token.certificate, session.certificate());
	}

	@Test
	void wrongPasswordIsTheToolkitsError()
	{
		// A wrong password fails while the key store is being opened, which the toolkit reports as
		// IO_EXCEPTION rather than as an authentication error.
		KSWToolkitException e = assertThrows(KSWToolkitException.class, () -> KSWToolkit.getInstance().loginUser(login(token.file, "falsch")));
		assertEquals(KSWToolkitErrorCode.IO_EXCEPTION, e.getErrorCode());
	}

	@Test
	void signatureTheIdpRefusesEndsTheLogin() throws Exception
	{
		// the key of one token with the certificate of another: the signature does not verify with the certificate in it
		File mismatched = keyStore(token.key, other.certificate);

		// Here the failure comes from the server: its 401 reaches the caller as an
		// UncheckedIOException wrapping the HTTP error, not as a KSWToolkitException.
		UncheckedIOException e = assertThrows(UncheckedIOException.class, () -> KSWToolkit.getInstance().loginUser(login(mismatched, "geheim")));
		assertEquals(401, assertInstanceOf(ServerErrorException.class, e.getCause()).getResponseCode());
	}

	@Test
	void sessionKeyGivesAnAesHandlerForTheMessages() throws Exception
	{
		// A 32-byte key selects AES-256, and the 16-byte IV matches the AES block size.
		byte[] aesKey = new byte[32];
		new SecureRandom().nextBytes(aesKey);
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
		byte[] cipherText = aes.doFinal("Schriftsatz".getBytes(StandardCharsets.UTF_8));
		// The IV is placed in front of the cipher text, the layout the handler is given below with
		// no separate IV or tag. The 11 bytes of text pad to 16, so the array is 16 + 16 = 32
		// bytes long.
		byte[] ivAndCipherText = new byte[iv.length + cipherText.length];
		System.arraycopy(iv, 0, ivAndCipherText, 0, iv.length);
		System.arraycopy(cipherText, 0, ivAndCipherText, iv.length, cipherText.length);

		// The handler is built from the AES key the toolkit unwrapped with token's private key.
		AESHandler handler = KSWToolkit.getInstance().decryptSessionKey(sessionKey(token.file, aesKey, token.certificate));

		assertArrayEquals("Schriftsatz".getBytes(StandardCharsets.UTF_8),
				handler.decrypt(null, ivAndCipherText, null, "http://www.w3.org/2001/04/xmlenc#aes256-cbc"));
	}

	@Test
	void keyStoreWithoutKeyIsInvalid() throws Exception
	{
		// With a null key this is the certificate-only store, which decryption reports as
		// USER_TOKEN_INVALID_KEYSTORE.
		File certificateOnly = keyStore(null, token.certificate);

		KSWToolkitException e = assertThrows(KSWToolkitException.class,
				() -> KSWToolkit.getInstance().decryptSessionKey(sessionKey(certificateOnly, new byte[32], token.certificate)));
		assertEquals(KSWToolkitErrorCode.USER_TOKEN_INVALID_KEYSTORE, e.getErrorCode());
	}

	@Test
	void sessionKeyForAnotherKeyIsNotDecrypted() throws Exception
	{
		// PKCS#1 padding is random: about half of these cipher texts lie above the token's modulus, the others below
		for (int i = 0; i < 8; i++)
		{
			// Each round wraps a zero key for other's certificate. With about half landing on each
			// side, the odds that all eight fall on the same side are 2 in 256, and every round
			// must end in DECRYPTION_EXCEPTION.
			DecryptSessionPayload foreign = sessionKey(token.file, new byte[32], other.certificate);
			KSWToolkitException e = assertThrows(KSWToolkitException.class, () -> KSWToolkit.getInstance().decryptSessionKey(foreign));
			assertEquals(KSWToolkitErrorCode.DECRYPTION_EXCEPTION, e.getErrorCode());
		}
	}
}

/*
 * Drives the LoginUser action directly against a login portal server started for the class, using
 * one software token. Setup registers the portal's TLS certificate in a temporary JKS trust store
 * and points the JDK's trust store system properties at it before the toolkit singleton is first
 * touched. Each test builds its payload through payload and then checks either the returned SAML
 * token and certificate or the toolkit's error code.
 */
package de.drariren.bea.kswtoolkit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.dalrefen.gov.autent.portal.AutentPortalServer;
import de.drariren.bea.beaToolkit.autent.AutentSAMLToken;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.LoginUserPayload;
import de.drariren.bea.kswtoolkit.socketactions.impl.LoginUser;
import de.drariren.bea.testsupport.TestToken;

/** The older login action through the challenge-response login portal, with a software token. */
class LoginUserPortalTest
{
	/**
	 * The portal is started once in start and closed once in stop, and its address and TLS
	 * certificate are read from it.
	 */
	private static AutentPortalServer portal;

	private static TestToken token;

	@BeforeAll
	static void start() throws Exception
	{
		portal = AutentPortalServer.start();
		// the JDK's trust store setting, read by the HTTP transport and the challenge-response connection
		KeyStore trust = KeyStore.getInstance("JKS");
		trust.load(null, null);
		trust.setCertificateEntry("portal", portal.getTlsCertificate());
		File trustFile = Files.createTempFile("portal-trust-", ".jks").toFile();
		trustFile.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(trustFile))
		{
			// This password only guards the temporary store; it must match the trustStorePassword
			// property set below.
			trust.store(out, "changeit".toCharArray());
		}
		// System properties are global to the JVM, so these settings stay in force for everything
		// that runs in it afterwards.
		System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		// The singleton is first touched only after the trust properties are in place.
		KSWToolkit.getInstance();
		token = TestToken.create("Login User", "secret");
	}

	@AfterAll
	static void stop()
	{
		portal.close();
	}

	@Test
	void loginReturnsTheSamlResponse() throws Exception
	{
		// executeAction is called on what initPayload returns, so the payload is set and the
		// action run in one chain.
		AutentSAMLToken result = new LoginUser().initPayload(payload("secret", "SHA256")).executeAction();
		// InResponseTo must carry the ID _req-1 of the request built in payload, which shows the
		// portal answered this very request.
		assertTrue(result.getSamlToken().contains("InResponseTo=\"_req-1\""), result.getSamlToken());
		assertTrue(result.getSamlToken().contains("<saml:NameID>" + token.certificate.getSubjectX500Principal().getName() + "</saml:NameID>"));
		// The certificate returned for authentication is compared in its encoded form against the
		// token's own certificate.
		assertArrayEquals(token.certificate.getEncoded(), result.getAuthCertificate());
	}

	@Test
	void wrongPasswordIsRefused()
	{
		KSWToolkitException e = assertThrows(KSWToolkitException.class, () -> new LoginUser().initPayload(payload("wrong", "SHA256")).executeAction());
		// As with the CRAM login, a wrong password is reported as IO_EXCEPTION rather than as an
		// authentication error.
		assertEquals(KSWToolkitErrorCode.IO_EXCEPTION, e.getErrorCode());
	}

	@Test
	void responseThePortalRefusesFailsTheLogin()
	{
		// signed with SHA-512 while the portal asked for SHA-256: the signature does not verify there
		KSWToolkitException e = assertThrows(KSWToolkitException.class, () -> new LoginUser().initPayload(payload("secret", "SHA512")).executeAction());
		// The portal's refusal becomes AUTHENTICATION_EXCEPTION, unlike the CRAM login test, where
		// the server's 401 surfaces unwrapped.
		assertEquals(KSWToolkitErrorCode.AUTHENTICATION_EXCEPTION, e.getErrorCode());
	}

	private static LoginUserPayload payload(String password, String sigAlgorithm)
	{
		LoginUserPayload payload = new LoginUserPayload();
		payload.setAddress(portal.getAddress());
		payload.setKeyStoreFile(token.file);
		payload.setPasswd(password.toCharArray());
		// The digest for the signature; the tests pass SHA512 here to make the portal reject the
		// response.
		payload.setSigAlgorithm(sigAlgorithm);
		// The scheme and both asymmetric algorithm names are given as the same strings that
		// MessageCryptoTest places in the server configuration.
		payload.setSignatureScheme("PSS");
		payload.setAsymmetricMessageAlgorithm("PKCS1_OAEP_256");
		payload.setAsymmetricSessionKeyAlgorithm("PKCS1_OAEP_256");
		// The AuthnRequest is passed as raw UTF-8 bytes, and its ID is what the first test finds
		// again in the response.
		payload.setSamlRequest(("<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_req-1\" Version=\"2.0\""
				+ " IssueInstant=\"2024-01-01T00:00:00Z\"/>").getBytes(StandardCharsets.UTF_8));
		return payload;
	}
}

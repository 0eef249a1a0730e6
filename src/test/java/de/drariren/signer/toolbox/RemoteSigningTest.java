/*
 * Starts local remote-signing services for the run, configures SignBnotkRemote with their
 * identity, key-manager and signing URLs plus one trusted server certificate, and logs in either
 * with the software token's PKCS#12 store or with the card's store through the OCF provider. The
 * remote signer found must carry the expected subject, and its qualified CAdES over a short text
 * must verify as RSASSA-PSS against that signer's certificate. A configuration trusting the wrong
 * server, or one that is disabled, is refused.
 */
package de.drariren.signer.toolbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.brak.bea.application.dto.rest.RemoteSigningBnotkDTO;
import de.dalrefen.gov2.jca_provider.OCFProvider;
import de.dalrefen.remotesigning.RemoteSigningServices;
import de.drariren.bea.testsupport.TestToken;
import de.drariren.signer.toolbox.remotesigning.RemoteSignatureException;

/** Remote signature: log in at the identity service with the TLS client key, list the remote keys, sign remotely. */
class RemoteSigningTest
{
	private static TestToken token;

	private static TestToken card;

	private static RemoteSigningServices services;

	/**
	 * asCard sets the card system properties before the services start and before any test opens
	 * the OCF key store.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		token = TestToken.create("Remote Signer", "secret");
		card = TestToken.create("Karl Karte", "123456").asCard();
		// Both certificates go to the services; the tests expect the token's key store to find the
		// first and the card's key store the second as the remote signing certificate.
		services = RemoteSigningServices.start(token.certificate, card.certificate);
	}

	@AfterAll
	static void stop()
	{
		// Runs once after all tests, ending the services started in start.
		services.close();
	}

	@Test
	void signatureFromTheSigningServiceVerifies() throws Exception
	{
		List<SignBnotkRemote> signers = SignBnotkRemote.create(config(services.getTlsCertificate()), clientKeys());
		// Exactly one remote key is expected for this client.
		assertEquals(1, signers.size());
		X509Certificate certificate = signers.get(0).signingCertificate();
		assertEquals(token.certificate.getSubjectX500Principal(), certificate.getSubjectX500Principal());
		assertSignatureVerifies(signers.get(0));
	}

	@Test
	void loginWithTheCardsKeyStore() throws Exception
	{
		// the card's keys are used through the card provider only, as the card holds them
		KeyStore cardKeys = KeyStore.getInstance(OCFProvider.KEY_STORE_TYPE, new OCFProvider());
		cardKeys.load(null, null);

		List<SignBnotkRemote> signers = SignBnotkRemote.create(config(services.getTlsCertificate()), cardKeys);

		assertEquals(card.certificate.getSubjectX500Principal(), signers.get(0).signingCertificate().getSubjectX500Principal());
		assertSignatureVerifies(signers.get(0));
	}

	private static void assertSignatureVerifies(SignBnotkRemote remote) throws Exception
	{
		byte[] data = "Schriftsatz".getBytes(StandardCharsets.UTF_8);
		byte[] pkcs7 = remote.signQualifiedCAdES(new ByteArrayInputStream(data)).readAllBytes();
		// The signature is detached, so the signed text is supplied again to check it.
		SignerInformation signer = new CMSSignedData(new CMSProcessableByteArray(data), pkcs7).getSignerInfos().getSigners().iterator().next();
		assertEquals(PKCSObjectIdentifiers.id_RSASSA_PSS.getId(), signer.getEncryptionAlgOID());
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(remote.signingCertificate())));
	}

	@Test
	void serverOutsideTheTrustedCertificatesIsRefused() throws Exception
	{
		// Trusting the token's certificate instead of the services' TLS certificate must make
		// SignBnotkRemote.create fail.
		assertThrows(RemoteSignatureException.class, () -> SignBnotkRemote.create(config(token.certificate), clientKeys()));
	}

	@Test
	void disabledConfigurationIsRefused() throws Exception
	{
		RemoteSigningBnotkDTO config = config(services.getTlsCertificate());
		config.setEnabled(false);
		assertThrows(AssertionError.class, () -> SignBnotkRemote.create(config, clientKeys()));
	}

	private static RemoteSigningBnotkDTO config(X509Certificate trustedServer) throws Exception
	{
		RemoteSigningBnotkDTO config = new RemoteSigningBnotkDTO();
		config.setEnabled(true);
		config.setIdPUrl(services.getIdPUrl());
		config.setKeyManagerUrl(services.getKeyManagerUrl());
		config.setSigningUrl(services.getSigningUrl());
		// The trust list holds exactly this one DER-encoded certificate.
		config.setTrustedCertificates(List.of(trustedServer.getEncoded()));
		return config;
	}

	/** The client's key store; BnotkAuthenticator reads its keys without a password, as BouncyCastle's PKCS#12 store allows. */
	private static KeyStore clientKeys() throws Exception
	{
		// BouncyCastle's PKCS#12 store is requested by provider instance, so the provider need not
		// be registered.
		KeyStore keyStore = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
		try (FileInputStream in = new FileInputStream(token.file))
		{
			keyStore.load(in, token.password);
		}
		return keyStore;
	}
}

/*
 * Runs one full pass of the toolkit from the calling software's side. It loads a key and
 * certificate from a PKCS#12 file, sets up the KSWToolkit singleton with a backend and an
 * algorithm configuration, and logs in against a CramIdpServer. It then encrypts a KanzleiMessage
 * and decrypts what MailboxServer.deliver makes of it. The order matters: the communicator and
 * both configurations are set before loginUser and encryptMessage. One AESHandler feeds the draft,
 * the encryption and the decryption, so its key links sending and reading. Backend answers only
 * for SAFE_ID, which is why sender and addressee both carry that id.
 */
package de.drariren.bea.example;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import de.brak.bea.application.dto.common.MetaData;
import de.brak.bea.application.dto.rest.AuthentConfigurationDTO;
import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.rest.SecurityTokenCheckDTO;
import de.brak.bea.application.dto.rest.TokenDTO;
import de.brak.bea.application.dto.rest.VerificationConfigDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.types.GetConfigurationResponse;
import de.brak.bea.server.MailboxServer;
import de.dalrefen.idp.CramIdpServer;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.ManufacturerConfigDTO;
import de.drariren.bea.beaToolkit.certificateCache.DisplayedAlias;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.oidc.model.CramSessionData;
import de.drariren.bea.kswtoolkit.KSWCommunicator;
import de.drariren.bea.kswtoolkit.KSWToolkit;
import de.drariren.bea.kswtoolkit.payload.DecryptMessagePayload;
import de.drariren.bea.kswtoolkit.payload.EncryptMessagePayload;
import de.drariren.bea.kswtoolkit.payload.LoginUserPayload;
import de.drariren.bea.kswtoolkit.payload.MessageKSWDTO;

/**
 * The law-firm software's part, in short: start the toolkit, hand in the backend, log in with a PKCS#12 file
 * (args: file and password; without args one is made with keytool) against the identity provider's stand-in,
 * send a message to the own postbox and read it back. The mailbox server is the stand-in of stubs/.
 * With --card first, the PKCS#12 file plays the smartcard (stand-in of stubs/) and the login runs through the
 * crypto selection dialog, where the user chooses the card.
 */
public class ToolkitExample
{
	/**
	 * The only postbox id here: recipient() puts it on sender and addressee, and
	 * Backend.loadCertificate returns a certificate only for it.
	 */
	private static final String SAFE_ID = "SAFE-KANZLEI";

	public static void main(String[] args) throws Exception
	{
		// "--card" counts only in first position; it is cut off below so the remaining positions
		// keep their meaning (file, then password).
		boolean card = args.length > 0 && "--card".equals(args[0]);
		if (card)
		{
			args = java.util.Arrays.copyOfRange(args, 1, args.length);
		}
		// With one argument the file is taken from it but the password falls back to the built-in
		// default, which then has to match that file.
		File file = args.length > 0 ? new File(args[0]) : new File("target/kanzlei.p12");
		char[] password = (args.length > 1 ? args[1] : "geheim").toCharArray();
		// Only without arguments: the old file is removed and keytool creates a fresh 2048-bit RSA
		// pair under the same password as the default above; waitFor blocks until keytool ends, so
		// the file exists before it is loaded.
		if (args.length == 0)
		{
			file.delete();
			new ProcessBuilder("keytool", "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "geheim",
					"-alias", "kanzlei", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Rechtsanwalt Muster, O=Kanzlei, C=DE",
					"-ext", "KeyUsage=digitalSignature,keyEncipherment,dataEncipherment")
					.inheritIO().start().waitFor();
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(file))
		{
			keyStore.load(in, password);
		}
		// Uses the first alias the enumeration yields; an empty store throws
		// NoSuchElementException here.
		String alias = keyStore.aliases().nextElement();
		X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
		// The key is read with the store password, so a file whose key has a different password
		// fails at this point.
		PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);

		// Card mode only: the file's path and password go into system properties before the
		// toolkit is obtained, and the login below gets no key-store file.
		if (card)
		{
			System.setProperty("ocf.keystore", file.getAbsolutePath());
			System.setProperty("ocf.keystore.password", new String(password));
		}
		KSWToolkit toolkit = KSWToolkit.getInstance();
		toolkit.setCommunicator(new Backend(certificate));
		// The same configuration object is handed to both setEncryptionConfiguration and
		// setBeaManufacturerConfig.
		GetConfigurationResponse configuration = configuration();
		toolkit.setEncryptionConfiguration(configuration);
		toolkit.setBeaManufacturerConfig(configuration);
		toolkit.setKSWManufacturerConfig(new ManufacturerConfigDTO[] { new ManufacturerConfigDTO("Kanzlei-Software 1.0", "Beispiel", "0000") });

		// try-with-resources stops the identity server as soon as loginUser returns; the later
		// steps need only the certificate, key and session key.
		try (CramIdpServer idp = CramIdpServer.start())
		{
			LoginUserPayload login = new LoginUserPayload();
			login.setKeyStoreFile(card ? null : file);
			// Passes a clone, so whatever the login does with its array leaves the local one as it
			// is.
			login.setPasswd(password.clone());
			login.setAddress(idp.getEndpoint());
			CramSessionData session = toolkit.loginUser(login);
			System.out.println("Angemeldet: Sitzung " + session.cramSessionId() + ", " + session.certificate().getSubjectX500Principal());
		}

		// This handler's key goes into the draft, into encryptMessage and into deliver, so all
		// three steps share one session key.
		AESHandler sessionKey = new AESHandler();
		KanzleiMessage message = new KanzleiMessage();
		message.setMessageID("1");
		message.setOsciSubjectType("NACHRICHT");
		message.setSubject("Schriftsatz in Sachen Muster");
		message.setBody("Sehr geehrte Damen und Herren,\nanbei unser Schriftsatz.");
		MetaData metaData = new MetaData();
		metaData.setSender(recipient());
		// Copied into an ArrayList, since List.of returns an unmodifiable list.
		metaData.setAddressee(new java.util.ArrayList<>(List.of(recipient())));
		message.setMetaData(metaData);
		EncryptMessagePayload send = new EncryptMessagePayload();
		send.setKanzleiMessage(message);
		// The draft is built for message id 1 with the own certificate and the session key.
		send.setMessage(new MessageKSWDTO(MailboxServer.draft(1L, certificate, sessionKey.getAESKey())));
		send.setAesHandler(sessionKey);
		send.setSessionID("example");
		MessageRequestSoapDTO sent = toolkit.encryptMessage(send);
		// Reports the count of encrypted parts and the length of the subject, whose value here is
		// a byte array.
		System.out.println("Verschluesselt: " + sent.getEncryptedObject().size() + " Teile, Betreff " + sent.getMetaData().getSubject().getValue().length + " Byte");

		DecryptMessagePayload read = new DecryptMessagePayload();
		// deliver gets the private key as well as the certificate, so decryptMessage can open what
		// encryptMessage produced.
		read.setMessage(MailboxServer.deliver(sent, certificate, key, sessionKey.getAESKey()));
		read.setAesHandler(sessionKey);
		read.setSessionID("example");
		KanzleiMessage back = toolkit.decryptMessage(read);
		System.out.println("Entschluesselt: Betreff \"" + back.getSubject() + "\"");
		System.out.println(back.getBody());
		// Ends the JVM explicitly, so threads that may still run (such as a JavaFX toolkit kept up
		// after its dialogs close) cannot keep it alive.
		System.exit(0);
	}

	private static RecipientDTO recipient()
	{
		RecipientDTO recipient = new RecipientDTO();
		recipient.setSafeId(SAFE_ID);
		return recipient;
	}

	/**
	 * Plain algorithm names read by the toolkit, with MailboxServer.AES_256_GCM for encrypting the
	 * subject.
	 */
	private static GetConfigurationResponse configuration()
	{
		AuthentConfigurationDTO authent = new AuthentConfigurationDTO();
		authent.setAsymmetricMessageAlgorithm("PKCS1_OAEP_256");
		authent.setAsymmetricSessionKeyAlgorithm("PKCS1_OAEP_256");
		authent.setSignatureScheme("PSS");
		authent.setSymmetricSubjectEncryption(MailboxServer.AES_256_GCM);
		authent.setSigAlgorithm("SHA256");
		authent.setProductNameAndVersion("Postfach-Server");
		authent.setProducer("Kammer");
		authent.setRegistrationId("0001");
		GetConfigurationResponse configuration = new GetConfigurationResponse();
		configuration.setAuthentConfiguration(authent);
		return configuration;
	}

	/** The backend as the law-firm software hands it in: its own postbox is the only one it knows. */
	private static class Backend implements KSWCommunicator
	{
		private final X509Certificate certificate;

		Backend(X509Certificate certificate)
		{
			this.certificate = certificate;
		}

		public byte[] loadCertificate(String owner, String sessionID)
		{
			try
			{
				// The DER certificate for SAFE_ID, null for any other owner; the checked encoding
				// exception is wrapped as unchecked.
				return SAFE_ID.equals(owner) ? certificate.getEncoded() : null;
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Returns a fresh empty DTO on each call, as the two config loaders below do.
		 */
		public IdentityDTO loadIdentity(String identityID, String sessionID)
		{
			return new IdentityDTO();
		}

		public SecurityTokenCheckDTO checkSecurityTokens(SecurityTokenCheckDTO check, String sessionID)
		{
			// the own certificate is the postbox's active token
			for (String thumbprint : check.getCertificateThumbprints())
			{
				TokenDTO token = new TokenDTO();
				// Active only when the thumbprint equals the own certificate's fingerprint in the
				// form getFingerprintGov yields; all others get an inactive token.
				token.setActive(thumbprint.equals(DisplayedAlias.getFingerprintGov(certificate)));
				check.getCheckedCertificateThumbprints().put(thumbprint, token);
			}
			// The request object is filled in place and returned as the answer.
			return check;
		}

		public VerificationConfigDTO loadVerificationConfig(String sessionID)
		{
			return new VerificationConfigDTO();
		}

		public MessageConfigurationDTO loadMessageConfig(String sessionID)
		{
			return new MessageConfigurationDTO();
		}
	}
}

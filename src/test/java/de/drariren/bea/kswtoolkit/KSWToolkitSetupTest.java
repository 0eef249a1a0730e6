/*
 * Exercises the KSWToolkit singleton's setup: the security providers and card listener it
 * registers, the communicator that Configuration reads through, the mapping of backend algorithm
 * names to JCE names, and the stored manufacturer data. Every test works on the same KSWToolkit
 * and BeaToolkitContext instances, so values one test sets remain for the others; each test sets
 * what it then reads. The configuration helper builds a backend response with fixed algorithms in
 * which only the session-key algorithm varies.
 */
package de.drariren.bea.kswtoolkit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.Security;

import org.junit.jupiter.api.Test;

import de.brak.bea.application.dto.rest.AuthentConfigurationDTO;
import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.SecurityTokenCheckDTO;
import de.brak.bea.application.dto.rest.VerificationConfigDTO;
import de.brak.bea.application.dto.soap.types.GetConfigurationResponse;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.ManufacturerConfigDTO;
import de.drariren.bea.clientSecurity.util.Configuration;
import de.drariren.bea.clientSecurity.util.Configuration.ConfigurationEnum;

/** Start, hand in the backend, algorithms, manufacturer data. */
class KSWToolkitSetupTest
{
	@Test
	void startRegistersProvidersAndContext()
	{
		KSWToolkit toolkit = KSWToolkit.getInstance();
		// Two calls return the same object, and the first call has already registered the "BC" and
		// "OCF" providers and the card listener.
		assertSame(toolkit, KSWToolkit.getInstance());
		assertNotNull(Security.getProvider("BC"));
		assertNotNull(Security.getProvider("OCF"));
		assertNotNull(BeaToolkitContext.getInstance().getCardListener());
	}

	@Test
	void communicatorIsReachedThroughTheFactory()
	{
		// Only loadVerificationConfig returns data the test reads; the message configuration is
		// left empty so the toolkit's defaults apply.
		KSWToolkit.getInstance().setCommunicator(new KSWCommunicator()
		{
			public byte[] loadCertificate(String owner, String sessionID)
			{
				return null;
			}

			public IdentityDTO loadIdentity(String identityID, String sessionID)
			{
				return null;
			}

			public SecurityTokenCheckDTO checkSecurityTokens(SecurityTokenCheckDTO check, String sessionID)
			{
				return check;
			}

			public VerificationConfigDTO loadVerificationConfig(String sessionID)
			{
				VerificationConfigDTO config = new VerificationConfigDTO();
				// The session ID is appended to the URL, so the assertion below also shows which
				// session the configuration passed on.
				config.setServerURL("https://verify.invalid/" + sessionID);
				return config;
			}

			public MessageConfigurationDTO loadMessageConfig(String sessionID)
			{
				return new MessageConfigurationDTO();
			}
		});

		Configuration configuration = Configuration.getInstance("session-1");
		// Configuration built for "session-1" reports the communicator's URL ending in
		// "session-1", so it loads its values through the communicator.
		assertEquals("https://verify.invalid/session-1", configuration.getConfiguration(ConfigurationEnum.SERVER_URL));
		// the toolkit's defaults for a configuration the backend left empty
		assertEquals(16, configuration.getConfiguration(ConfigurationEnum.MESSAGE_SENDING_IV_LENGTH));
		assertEquals(20, configuration.getConfiguration(ConfigurationEnum.ATTACHMENT_CONTAINER_MAX_NO_ITEMS));
	}

	/**
	 * Builds a response with OAEP messages, PSS signatures with SHA512 and AES-256-GCM subject
	 * encryption; the session-key algorithm name is the parameter.
	 */
	private static GetConfigurationResponse configuration(String sessionKeyAlgorithm)
	{
		AuthentConfigurationDTO authent = new AuthentConfigurationDTO();
		authent.setAsymmetricMessageAlgorithm("PKCS1_OAEP_256");
		authent.setAsymmetricSessionKeyAlgorithm(sessionKeyAlgorithm);
		authent.setSignatureScheme("PSS");
		authent.setSymmetricSubjectEncryption("http://www.w3.org/2009/xmlenc11#aes256-gcm");
		authent.setSigAlgorithm("SHA512");
		GetConfigurationResponse response = new GetConfigurationResponse();
		response.setAuthentConfiguration(authent);
		return response;
	}

	@Test
	void encryptionConfigurationSetsTheAlgorithms()
	{
		KSWToolkit.getInstance().setEncryptionConfiguration(configuration("PKCS1_1_5"));

		BeaToolkitContext context = BeaToolkitContext.getInstance();
		// The names are mapped for each use: "PKCS1_OAEP_256" gives OAEP padding, "PKCS1_1_5"
		// gives PKCS1 padding, and SHA512 with PSS gives "SHA512withRSAandMGF1".
		assertEquals("RSA/ECB/OAEPPadding", context.getAsymmetricMessageAlgorithmJCEJCA());
		assertEquals("RSA/ECB/PKCS1Padding", context.getAsymmetricSessionKeyAlgorithmJCEJCA());
		assertEquals("SHA512withRSAandMGF1", context.getDigitalSignatureAlgorithmFullName());
		assertEquals("http://www.w3.org/2009/xmlenc11#aes256-gcm", context.getSymmetricSubjectEncryption());
	}

	@Test
	void blankOrUnknownAlgorithmIsRefused()
	{
		// A blank name and an unknown name are both rejected with IllegalArgumentException rather
		// than mapped to a default.
		assertThrows(IllegalArgumentException.class, () -> KSWToolkit.getInstance().setEncryptionConfiguration(configuration(" ")));
		assertThrows(IllegalArgumentException.class, () -> KSWToolkit.getInstance().setEncryptionConfiguration(configuration("RSA_UNKNOWN")));
	}

	@Test
	void manufacturerDataHashAlgorithmAndVersionComeBack()
	{
		KSWToolkit toolkit = KSWToolkit.getInstance();
		GetConfigurationResponse server = configuration("PKCS1_1_5");
		server.getAuthentConfiguration().setProductNameAndVersion("Postfach 3.1");
		server.getAuthentConfiguration().setProducer("Kammer");
		server.getAuthentConfiguration().setRegistrationId("0001");
		// The backend's manufacturer data is stored in the context, the client's own array is
		// stored in the toolkit, and the hash algorithm is kept as given.
		toolkit.setBeaManufacturerConfig(server);
		ManufacturerConfigDTO[] ksw = { new ManufacturerConfigDTO("Kanzlei 1.0", "Hersteller", "0002") };
		toolkit.setKSWManufacturerConfig(ksw);
		toolkit.setAttachmentHashAlgorithm("SHA-512");

		assertEquals("Postfach 3.1", BeaToolkitContext.getInstance().getBeAManufacturerConfig().getProductNameAndVersion());
		assertArrayEquals(ksw, toolkit.getKSWManufacturerConfig());
		// The toolkit's own product name ends in "N/A", the same value getComponentVersion returns
		// here.
		assertEquals("beA-Client (KSW-Toolkit) N/A", toolkit.getKSWToolkitManufacturerConfig().getProductNameAndVersion());
		assertEquals("SHA-512", toolkit.getAttachmentHashAlgorithm());
		assertEquals("N/A", KSWToolkit.getComponentVersion());
	}
}

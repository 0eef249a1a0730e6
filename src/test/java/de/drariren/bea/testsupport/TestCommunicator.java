package de.drariren.bea.testsupport;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.SecurityTokenCheckDTO;
import de.brak.bea.application.dto.rest.TokenDTO;
import de.brak.bea.application.dto.rest.VerificationConfigDTO;
import de.drariren.bea.beaToolkit.certificateCache.DisplayedAlias;
import de.drariren.bea.kswtoolkit.KSWCommunicator;

/**
 * The law-firm software's backend as the tests hand it in: answers from data made for the run.
 */
public class TestCommunicator implements KSWCommunicator
{
	/** Certificates by owner (SAFE id), as loadCertificate hands them out. */
	public final Map<String, byte[]> certificates = new HashMap<>();
	public final Map<String, IdentityDTO> identities = new HashMap<>();
	public final VerificationConfigDTO verificationConfig = new VerificationConfigDTO();
	public final MessageConfigurationDTO messageConfig = new MessageConfigurationDTO();
	/** Names of the security tokens the backend knows as active, by certificate thumbprint. */
	public final Map<String, String> tokens = new HashMap<>();
	/** The session ID of the last token check. */
	public String tokenCheckSessionID;

	public TestCommunicator withCertificate(String owner, X509Certificate certificate) throws CertificateEncodingException
	{
		certificates.put(owner, certificate.getEncoded());
		return this;
	}

	public TestCommunicator withToken(X509Certificate certificate, String name)
	{
		tokens.put(DisplayedAlias.getFingerprintGov(certificate), name);
		return this;
	}

	@Override
	public byte[] loadCertificate(String certificateOwner, String sessionID)
	{
		return certificates.get(certificateOwner);
	}

	@Override
	public IdentityDTO loadIdentity(String identityID, String sessionID)
	{
		return identities.get(identityID);
	}

	@Override
	public SecurityTokenCheckDTO checkSecurityTokens(SecurityTokenCheckDTO securityTokenCheck, String sessionID)
	{
		tokenCheckSessionID = sessionID;
		// answers every thumbprint asked for: active with its name when known, else inactive
		for (String thumbprint : securityTokenCheck.getCertificateThumbprints())
		{
			TokenDTO token = new TokenDTO();
			token.setActive(tokens.containsKey(thumbprint));
			token.setName(tokens.get(thumbprint));
			securityTokenCheck.getCheckedCertificateThumbprints().put(thumbprint, token);
		}
		return securityTokenCheck;
	}

	@Override
	public VerificationConfigDTO loadVerificationConfig(String sessionID)
	{
		return verificationConfig;
	}

	@Override
	public MessageConfigurationDTO loadMessageConfig(String sessionID)
	{
		return messageConfig;
	}
}

package de.drariren.bea.beaToolkit.ui;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.util.Messages;

/**
 * Pairs a certificate with the usage it is shown for. Neither value is checked for null.
 */
public class CertificateWrapper {
	
	private final Certificate certificate;
	
	private final UsageType type;
	
	/**
	 * Wrapps a {@link Certificate} with a {@link UsageType}
	 * 
	 * @param cert
	 * @param typ
	 */
	public CertificateWrapper(Certificate cert, UsageType typ)
	{
		certificate = cert;
		type = typ;
	}
	
	/**
	 * 
	 * @return the {@link Certificate}
	 */
	public Certificate getCertificate()
	{
		return certificate;
	}

	/**
	 * 
	 * @return the {@link UsageType}
	 */
	public UsageType getType()
	{
		return type;
	}
	
	

	public enum UsageType
	{
		SIGN_USAGE("certificate.wrapper.enum.usage.sign"), CRYPTO_USAGE(
				"certificate.wrapper.enum.usage.crypto"), BOTH_USAGE(
						"certificate.wrapper.enum.usage.both");

		private String name;

		private UsageType(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			// Only the bundle key is stored, so the label is looked up through Messages on every
			// call rather than fixed when the enum loads.
			return Messages.get(name);
		}

		@Override
		public String toString()
		{
			return getName();
		}
	}
}

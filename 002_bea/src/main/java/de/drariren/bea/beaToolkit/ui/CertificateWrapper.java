/*
 * Pairs a certificate with its usage type, so dialogs such as the PIN and certificate lists can
 * show which role each certificate serves; the type's label is looked up from message keys when it
 * is read.
 */
package de.drariren.bea.beaToolkit.ui;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.util.Messages;

public class CertificateWrapper
{

	private final Certificate certificate;

	private final UsageType type;

	public enum UsageType
	{
		/**
		 * Signature QES Zertifikat
		 */
		SIGN_USAGE("certificate.wrapper.enum.usage.sign"),
		/**
		 * Encryption Zertifikat
		 */
		CRYPTO_USAGE("certificate.wrapper.enum.usage.crypto"),
		/**
		 * QES + Encryption Zertifikat
		 */
		BOTH_USAGE("certificate.wrapper.enum.usage.both");
		
		/**
		 * Message key, not display text; it is resolved through Messages on each call to getName.
		 */
		private String name;
		
		private UsageType(String name) {
			this.name = name;
		}
		
		public String getName() {
			return Messages.get(this.name);
		}
		
		/**
		 * Returns the resolved label, so controls that render items with toString show the
		 * looked-up text.
		 */
		@Override
		public String toString() {
			return getName();
		}

	}


	public CertificateWrapper(Certificate cert, UsageType typ)
	{
		this.certificate = cert;
		this.type = typ;
	}


	public Certificate getCertificate()
	{
		return certificate;
	}


	public UsageType getType()
	{
		return type;
	}

}

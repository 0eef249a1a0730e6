/*
 * Loads one X.509 certificate from a classpath resource once, during class initialization, and
 * hands it out through a static getter.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.log4j.Logger;

public class AutentLoginConfiguration {

	private static final Logger LOG = Logger.getLogger(AutentLoginConfiguration.class);
	
	public static final String ALGORITHM="SHA512";
	public static final String SIGNATURE_ALGORITHM = "SHA512WithRSA";

	private static Certificate SSLCERTIFICATE;
	
	static{
		try {
			CertificateFactory certFactory;
			try {
				// Tries the provider registered as "BC" first and falls back to the default X.509
				// provider if that one is not registered.
				certFactory = CertificateFactory.getInstance("X509", "BC");
			} catch (NoSuchProviderException e) { // NOSONAR
				certFactory = CertificateFactory.getInstance("X509");
			}
			
			 try (InputStream in = AutentLoginConfiguration.class.getResourceAsStream("/brak01.mygfa.com.cer")) {
				 SSLCERTIFICATE = certFactory.generateCertificate(in);
			 }
		} catch (Exception e) {
			// Any load failure is only logged, leaving the certificate null for the getter.
			LOG.warn("",e);
		}
	}

	private AutentLoginConfiguration(){
	}

	public static Certificate getSSLCERTIFICATE() {
		return SSLCERTIFICATE;
	}

	
	
	
}

/*
 * Finds the smart card alias whose certificate matches a given X509 certificate and packs its
 * signing worker into LocalCryptoInformation. getCrypto takes the card keystore from the card
 * listener and lists authentication aliases through AliasListFactory. For each alias,
 * getCertificatesForAlias reads the certificate from the keystore, and a serial-number match
 * triggers creation of the smart card CipherWorker.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HWTokenController {

	private static final Logger LOG = LogManager.getLogger(HWTokenController.class);
	private static HWTokenController instance = null;

    public static HWTokenController getInstance()
    {
    	if (instance == null) {
    		instance = new HWTokenController();
    	}
        return instance;
    }

	/**
	 * Returns null for aliases that carry a softkey cache entry and when reading or parsing the
	 * certificate fails, so getCrypto skips those aliases.
	 */
	private CertificateWrapper getCertificatesForAlias(
			DisplayedAlias displayedAlias, KeyStore keystore) {
		CertificateWrapper certificateWrapper = null;
		boolean isUsedSmartcard = displayedAlias.getCacheEntry() == null;
		if (isUsedSmartcard) {
			// for smartcard get the certificates out of keystore
			X509Certificate signCertificate;
			try {
				signCertificate = (X509Certificate) keystore
						.getCertificate(displayedAlias.getAlias());
				certificateWrapper = new CertificateWrapper(Certificate
						.forX509(signCertificate),
						CertificateWrapper.UsageType.SIGN_USAGE);
			} catch (KeyStoreException | CertificateEncodingException
					| ParseException e) {
				LOG.error(e.toString(), e);
			}
		}
		return certificateWrapper;
	}

	public LocalCryptoInformation getCrypto(X509Certificate certificate) throws MalformedURLException, IOException {
	    KeyStore keystore = null;
	    LocalCryptoInformation cryptoInformation = null;

	    // If no card keystore is present, keystore stays null and is passed on as it is.
	    if (BeaToolkitContext.getInstance().getCardListener().getKeyStore() != null) {
    		keystore = BeaToolkitContext.getInstance().getCardListener().getKeyStore();
    	}


      	try {
            List<DisplayedAlias> readAliasFromPCardKeyStore = AliasListFactory.readAliasFromPCardKeyStore(AliasListFactory.AliasFilterOption.AUTHENTICATION, keystore);
            for (DisplayedAlias displayedAlias : readAliasFromPCardKeyStore) {
            	CertificateWrapper certificatesForAlias = getCertificatesForAlias(displayedAlias, keystore);

        		// Matching compares serial numbers only. The loop keeps going after a match, so if
        		// several aliases match, the information of the last one is returned.
        		if (certificatesForAlias != null && certificatesForAlias.getCertificate().getSerialNumber().getValue().equals(certificate.getSerialNumber())) {
        	        cryptoInformation = new LocalCryptoInformation();
	                // get cipherworker for smartcard
	                CipherWorker worker = CertificateCache.initializeSmartCardWorker(displayedAlias, keystore);
	                cryptoInformation.setSmartcard(true);
	            	cryptoInformation.setSignAlias(displayedAlias.getAlias());
	            	cryptoInformation.setCryptoAlias(null);

	                // Without a worker the information is still returned, flagged as smart card
	                // but with no cipher worker.
	                if (worker != null) {
	                    cryptoInformation.setCipherWorker(worker);
	                }
        		}
			}
        } catch (GeneralSecurityException | ParseException e) {
            // On these errors, information already built for an earlier match is still returned;
            // otherwise the result is null.
            LOG.error(e.toString(), e);
    	}

	    return cryptoInformation;
	}
}

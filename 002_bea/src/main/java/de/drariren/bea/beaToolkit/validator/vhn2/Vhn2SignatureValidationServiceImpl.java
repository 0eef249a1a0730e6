/*
 * Resolves which known PKI issued the certificate that signed a vhn file, and checks whether a CMS
 * signature file is detached. A PKCS12 store of issuer certificates is loaded once, when the class
 * initialises, and is shared by all instances. getCertificateIssuer finds the stored certificate
 * whose subject equals the signer's issuer name, verifies the signer certificate with that
 * certificate's public key and maps the alias onto a Vhn2CertificateIssuer. If the store could not
 * be loaded, every lookup yields UNKNOWN.
 */
package de.drariren.bea.beaToolkit.validator.vhn2;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

/**
 * Implementation for the validation of vhn.secvelope files.
 */
public class Vhn2SignatureValidationServiceImpl implements Vhn2SignatureValidationService {

    private static final Logger LOG = LogManager.getLogger(Vhn2SignatureValidationServiceImpl.class);
    /**
     * Null when the resource is missing or cannot be opened. The store name below is a
     * compile-time constant, so getIssuerKeyStore already sees its value although it is declared
     * later.
     */
    private static final KeyStore VHN_ISSUER_KEY_STORE = getIssuerKeyStore();
    private static final String VHN2_ISSUER_TRUST_STORE = "vhn2_issuer_trust_store.p12";

    /**
     * Inspect certificate for the signing of vhn.xml content to get the issuer identifier.
     *
     * @param originatorSignatureCertificate - the signing certificate.
     * @return the identifier for issuer.
     */
    @Override
    public Vhn2CertificateIssuer getCertificateIssuer(X509Certificate originatorSignatureCertificate) {
        // RFC 2253 form is used here and for the stored subjects, so the plain string comparison
        // below compares names in the same format.
        String originatorCertIssuer = originatorSignatureCertificate.getIssuerX500Principal().getName(X500Principal.RFC2253);

        if (null == VHN_ISSUER_KEY_STORE) {
            return Vhn2CertificateIssuer.UNKNOWN;
        }
        try {
            Enumeration<String> aliases = VHN_ISSUER_KEY_STORE.aliases();
            boolean isOnTheWhiteList;
            // Walks the aliases until a subject matches or the aliases run out. Only the first
            // matching alias is tried, because both a successful and a failed verification leave
            // the loop.
            do {
                if (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    Certificate issuerCert = VHN_ISSUER_KEY_STORE.getCertificate(alias);
                    String issuerName = ((X509Certificate)issuerCert).getSubjectX500Principal().getName(X500Principal.RFC2253);
                    isOnTheWhiteList = originatorCertIssuer.equals(issuerName);
                    if (isOnTheWhiteList) {
                        // found signatur for arrived certificate, do verification step
                        try {
                            // A matching name alone is not enough: verify throws unless the signer
                            // certificate was signed with this issuer's key.
                            originatorSignatureCertificate.verify(issuerCert.getPublicKey());
                            // The alias is matched case-insensitively against the enum, so an
                            // alias with no enum item still gives UNKNOWN after a successful
                            // verification.
                            return Vhn2CertificateIssuer.getByAlias(alias);
                        } catch (CertificateException | NoSuchAlgorithmException | SignatureException | InvalidKeyException | NoSuchProviderException e){
                            LOG.error("Error during verification of the certificate", e);
                        }
                        // Reached only after a failed verification, which gives UNKNOWN.
                        break;
                    }
                } else {
                    break;
                }
            } while (true);
        } catch (KeyStoreException ex) {
            // A store error ends the search, and the result is UNKNOWN like any other failure.
            LOG.error("Error during retrieving data the vhn issuer trust store", ex);
        }
        return Vhn2CertificateIssuer.UNKNOWN;
    }

    /**
     * Checks whether the signature file, created according to CMS standard, is a detached signature.
     *
     * @param cms the byte array for the content from the signature file.
     * @return true, if the signature follows the rules of standard and does not integrate signed data.
     */
    @Override
    public boolean checkIfSignatureIsDetached(byte[] cms) {
        try {
            CMSSignedData cmsSignedData = new CMSSignedData(cms);
            // Detached means the CMS structure carries no encapsulated content, so the signed vhn
            // file must come separately.
            return cmsSignedData.isDetachedSignature();
        } catch (CMSException e) {
            LOG.warn("Exception by checking if signature is detached. CMS Signed data could not be created.");
        }
        // Bytes that do not parse as CMS SignedData count as not detached, which the caller
        // reports as an inline signature.
        return false;
    }

    static KeyStore getIssuerKeyStore() {
        // Resolved relative to this class's package. A null stream skips loading, and the method
        // returns null.
        InputStream in = Vhn2SignatureValidationServiceImpl.class.getResourceAsStream(VHN2_ISSUER_TRUST_STORE);
        if (in != null) {
            try {
                // Needs the Bouncy Castle provider registered as "BC"; otherwise an exception is
                // thrown, logged, and null is returned.
                KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC"); // $NON-NLS-1$
                keyStore.load(in, "123456".toCharArray());

                return keyStore;
            } catch (Exception e) {
                LOG.error("Trust store with root certificates for vhn could not be opened", e);
            } finally {
                try {
                    // Closed in finally, so the stream is released whether loading succeeded or
                    // failed.
                    in.close();
                } catch (IOException ioe) {
                    LOG.debug("", ioe);
                }
            }
        }
        return null;
    }
}

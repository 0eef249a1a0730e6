/*
 * Checks X.509 certificates against a PKCS12 store of issuer certificates, which is loaded once
 * from a classpath resource when the class initializes, and reads the uid attribute from a
 * certificate's subject. checkCertificate accepts a certificate when its issuer DN equals the
 * subject DN of a stored certificate and its signature verifies with that certificate's public
 * key. checkValidityInterval compares the current time with the certificate's dates.
 * isTrustedUserIdPrefix matches an id against prefixes from a system property, and checkUserId
 * compares a given id with the id in the certificate. If the resource is missing or unreadable,
 * the store is null and checkCertificate returns false.
 */
package de.drariren.bea.clientSecurity.util;

import de.dalrefen.verfication.DefaultVIIController;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;

public class TrustedIssuerUtils
{
    private final static Logger LOG = LogManager.getLogger(TrustedIssuerUtils.class);
    
    /**
     * Filled during class initialization; it is null when the resource is absent or cannot be
     * loaded.
     */
    private static KeyStore keyStore = getIssuerKeyStore();
    
    public static KeyStore getKeyStore()
    {
        return keyStore;
    }
    
    public static boolean checkValidityInterval(X509Certificate cert)
    {
        if(cert == null)
        {
            throw new IllegalArgumentException("Certificate is null");
        }
        
        Calendar cal = Calendar.getInstance();
        // before and after are strict comparisons, so an instant equal to notBefore or notAfter
        // still counts as valid.
        if(cal.getTime().before(cert.getNotBefore()))
        {
            LOG.warn("certificate is not yet valid");
            return false;
        }
        if(cal.getTime().after(cert.getNotAfter()))
        {
            LOG.warn("certificate is expired");
            return false;
        }
        return true;
    }
    
    public static boolean checkCertificate(X509Certificate cert)
    {
        if(keyStore == null)
        {
            LOG.warn("issuer keystore is null");
            return false;
        }
        
        // Both DNs are compared as RFC 2253 strings, so the issuer string must equal the stored
        // subject string character for character.
        String userName = cert.getIssuerX500Principal().getName("RFC2253");
        
        KeyStore keystore = getKeyStore();
        try
        {
            Enumeration<String> aliases = keystore.aliases();
            
            while(aliases.hasMoreElements())
            {
                String alias = aliases.nextElement();
                
                Certificate issuerCert = keystore.getCertificate(alias);
                
                String issuerName =
                        ((X509Certificate) issuerCert).getSubjectX500Principal().getName("RFC2253");
                
                if(userName.equals(issuerName))
                {
                    LOG.warn("issuerName: " + userName);
                    
                    try
                    {
                        // verify throws when the signature does not match this key; the empty
                        // catch lets the loop try further aliases with the same subject name.
                        cert.verify(issuerCert.getPublicKey());
                        return true;
                    }
                    catch(Exception ex)
                    {
                    }
                }
            }
        }
        catch(Exception ex)
        {
            LOG.error("", ex);
        }
        return false;
    }
    
    public static boolean isTrustedUserIdPrefix(String userId)
    {
        LOG.debug("userId: " + userId);
        // The property holds colon-separated prefixes; for example "DE.A:DE.XY" accepts "DE.XY123"
        // through its second token. An unset or blank property rejects every id.
        String trustedUserPrefix = System.getProperty("trustedUserPrefix");
        if(trustedUserPrefix != null && !trustedUserPrefix.trim().isEmpty())
        {
            StringTokenizer st = new StringTokenizer(trustedUserPrefix, ":");
            while(st.hasMoreElements())
            {
                String prefix = (String) st.nextElement();
                LOG.debug("prefix: " + prefix);
                if(userId.startsWith(prefix))
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /*
     * determine whether user id is allowed to the issuer
     * if user cert has no user id return true
     * if user cert has none bea issuer return true
     * 
     * only disallowed if user id mismatch and issuer is bea
     */
    public static boolean checkUserId(X509Certificate cert, String userId)
    {
        LOG.debug("");
        if(cert == null || userId == null)
        {
            return false;
        }
        
        // A certificate without a uid attribute is accepted for any user id.
        String userIdInCert = getUserId(cert);
        LOG.debug("userId from cert: " + userIdInCert);
        
        if(userIdInCert == null)
        {
            return true;
        }
        
        String issuerName = cert.getIssuerX500Principal().getName("RFC2253");
        LOG.debug("issuerName: " + issuerName);
        
        // indexOf returns -1 when the text is absent, and a match at position 0 is treated the
        // same way, so the ids are compared only when "beA" occurs after the first character of
        // the issuer DN, as in "CN=beA CA".
        if(issuerName.indexOf("beA") <= 0)
        {
            return true;
        }
        
        return userIdInCert.equals(userId);
    }
    
    public static String getUserId(X509Certificate cert)
    {
        try
        {
            X500Name x500name = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
            
            // Only the first value of the first uid RDN is returned; any further uid RDNs or
            // multi-valued parts are ignored.
            RDN[] rdns = x500name.getRDNs(new ASN1ObjectIdentifier(RFC4519Style.uid.getId()));
            if(rdns != null && rdns.length > 0)
            {
                // If the value is not an ASN.1 string, the cast throws, the exception is logged,
                // and null is returned.
                return ((ASN1String) rdns[0].getFirst().getValue().toASN1Primitive()).getString();
            }
        }
        catch(Exception ex)
        {
            LOG.error("", ex);
        }
        return null;
    }
    
    private static KeyStore getIssuerKeyStore()
    {
        // The leading slash makes the path absolute from the classpath root, resolved through
        // DefaultVIIController's class.
        InputStream in = DefaultVIIController.class.getResourceAsStream("/trusted_issuer.p12");
        if(in != null)
        {
            try
            {
                // The BouncyCastle provider must be registered as "BC"; otherwise this throws, the
                // error is logged and null is returned.
                KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
                
                keyStore.load(in, "".toCharArray());
                return keyStore;
            }
            catch(Exception ex)
            {
                LOG.error("", ex);
            }
            finally
            {
                // The stream is closed whether loading succeeded or failed.
                try
                {
                    in.close();
                }
                catch(IOException ex)
                {
                    LOG.debug("");
                }
            }
        }
        return null;
    }
}

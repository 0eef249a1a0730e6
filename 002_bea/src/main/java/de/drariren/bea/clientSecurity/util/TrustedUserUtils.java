/*
 * Keeps a per-user PKCS12 store of certificates the user has accepted, held in the .beaCache
 * folder of the user's home directory, loaded once when the class initializes and written back
 * after each addition. Certificates are stored under an alias built from the RFC 2253 subject DN,
 * extended with the given user id when the subject has no uid. checkCertificate builds the alias
 * the same way to find a stored entry, then compares encoded public keys. getUserIdOld reads the
 * UID attribute by parsing the DN as properties text.
 */
package de.drariren.bea.clientSecurity.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TrustedUserUtils
{
    private final static Logger LOG = LogManager.getLogger(TrustedUserUtils.class);
    
    private static final String FILENAME = "UserKeystore";
    
    /**
     * Created empty when no file exists yet; it is null only if the store cannot be created or
     * read, and then checks return false and additions are ignored.
     */
    private static KeyStore keyStore = getUserKeyStore();
    
    private static final String SUBJECT_DN_USER_ID = "UID";
    
    public static KeyStore getKeyStore()
    {
        return keyStore;
    }
    
    /*
     * iterate over stored certs to find the cert stored under the same name
     * and compare its public key with the given cert's
     */
    public static boolean checkCertificate(X509Certificate cert, String userId)
    {
        if(cert == null || userId == null)
        {
            return false;
        }
        
        if(keyStore == null)
        {
            return false;
        }
        
        // The alias is built the same way as in addCertificate, so lookups find the entries
        // written there.
        String subjectName = cert.getSubjectX500Principal().getName("RFC2253");
        String usreIdFromCert = TrustedIssuerUtils.getUserId(cert);
        if(usreIdFromCert == null)
        {
            subjectName += subjectName + "," + SUBJECT_DN_USER_ID + "=" + userId;
        }
        
        KeyStore keystore = getKeyStore();
        
        try
        {
            Enumeration<String> aliases = keystore.aliases();
            
            while(aliases.hasMoreElements())
            {
                String alias = aliases.nextElement();
                
                if(alias.equals(subjectName))
                {
                    Certificate issuerCert = keystore.getCertificate(alias);
                    
                    // getCertificate yields null for an alias that is not a certificate entry; the
                    // resulting exception is swallowed and the search moves on.
                    try
                    {
                        // Only the encoded public keys are compared, so a different certificate
                        // with the same alias and the same key also matches.
                        if(Arrays.equals(cert.getPublicKey().getEncoded(),
                                issuerCert.getPublicKey().getEncoded()))
                        {
                            return true;
                        }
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
    
    public static void addCertificate(X509Certificate cert, String userId)
    {
        if(keyStore == null || cert == null || userId == null)
        {
            return;
        }
        
        try
        {
            String subjectName = cert.getSubjectX500Principal().getName("RFC2253");
            String usreIdFromCert = TrustedIssuerUtils.getUserId(cert);
            if(usreIdFromCert == null)
            {
                subjectName += subjectName + "," + SUBJECT_DN_USER_ID + "=" + userId;
            }
            
            // An existing certificate entry under the same alias is replaced, and the whole store
            // is then written to disk again.
            keyStore.setCertificateEntry(subjectName, cert);
            storeUserKeyStore();
        }
        catch(Exception ex)
        {
            LOG.error("", ex);
        }
    }
    
    // get user id from cert
    public static String getUserIdOld(X509Certificate cert)
    {
        try
        {
            Properties prop = new Properties();
            // Each comma becomes a line break, so every attr=value pair becomes a property; for
            // example "UID=abc,CN=Jo" yields UID mapped to abc.
            prop.load(new StringReader(cert.getSubjectX500Principal().getName("RFC2253").replaceAll(",",
                    "\n")));
            return prop.getProperty(SUBJECT_DN_USER_ID);
        }
        catch(Exception ex)
        {
            LOG.error("", ex);
        }
        return null;
    }
    
    /*
     * store user certs into a user keystore
     */
    private static void storeUserKeyStore()
    {
        if(keyStore == null)
        {
            return;
        }
        
        // The folder is not created here; if it is missing, opening the stream throws and the
        // error is only logged, leaving the in-memory store changed but unsaved.
        File cacheDir = new File(System.getProperty("user.home") + File.separator + ".beaCache");
        File file = new File(cacheDir, FILENAME);
        
        try(OutputStream out = new FileOutputStream(file))
        {
            keyStore.store(out, "".toCharArray());
        }
        catch(Exception ex)
        {
            LOG.error("", ex);
        }
    }
    
    /*
     * read user keystore
     */
    private static KeyStore getUserKeyStore()
    {
        try
        {
            // KeyStore type names are case-insensitive, so "pkcs12" selects the same BouncyCastle
            // format used for the issuer store.
            KeyStore keyStore = KeyStore.getInstance("pkcs12", "BC");
            File cacheDir = new File(System.getProperty("user.home") + File.separator + ".beaCache");
            
            File file = new File(cacheDir, FILENAME);
            
            if(file.exists())
            {
                try(InputStream in = new FileInputStream(file))
                {
                    keyStore.load(in, "".toCharArray());
                }
            }
            else
            {
                // Loading from null initializes an empty store, which must happen before entries
                // can be set or the store can be saved.
                keyStore.load(null, null);
            }
            
            return keyStore;
        }
        catch(Exception ex)
        {
            LOG.error("", ex);
        }
        return null;
    }
}

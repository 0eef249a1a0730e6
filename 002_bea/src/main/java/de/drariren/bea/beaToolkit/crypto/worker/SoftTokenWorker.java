package de.drariren.bea.beaToolkit.crypto.worker;

import com.google.common.base.Preconditions;

import de.drariren.bea.beaToolkit.crypto.KeyStoreType;
import de.drariren.bea.beaToolkit.crypto.PkiFileExtension;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker for accessing a file representing the soft token
 *
 */
public class SoftTokenWorker extends AbstractCipherWorker
{
    /**
     * Stores the bytes exactly as given; a failed call still replaces them, because they are
     * assigned before the extension is checked.
     */
    private static final Logger log = LoggerFactory.getLogger(SoftTokenWorker.class);

    private static final String CERT_TYPE_X_509 = "X.509";

    private PkiFileExtension pkiFileExtension;

    private byte[] fileBytes;

    public SoftTokenWorker()
    {
    }

    /**
     * Initialize with a file with possible formats according to {@code PkiFileExtension}
     */
    public void initWithFile(@Nonnull Path file) throws KeyStoreException, IOException
    {
        Path fileName = file.getFileName();
        String fileExtension = FilenameUtils.getExtension(fileName.toString());

        byte[] fileBytes = Files.readAllBytes(file);

        initWithBytes(fileExtension, fileBytes);
    }

    /**
     * Initialize with given bytes. File extension is only used as an indicator for the file content type.
     *
     * @param fileExtension types according to {@link PkiFileExtension}
     * @param fileBytes     bytes as read from file containing the soft token,
     *                      formats according to {@link PkiFileExtension}
     */
    public void initWithBytes(@Nonnull String fileExtension, @Nonnull byte[] fileBytes) throws KeyStoreException
    {
        this.fileBytes = fileBytes;

        // The extension only selects the format. An unknown extension is reported as a
        // KeyStoreException, not as an IllegalArgumentException.
        pkiFileExtension = PkiFileExtension.byFileExtension(fileExtension)
            .orElseThrow(() -> new KeyStoreException("Invalid file extension."));

        // Certificate formats get no KeyStore and are parsed straight from the bytes. For key
        // store formats the store is created empty here and filled only by isPasswordValid or
        // loadKeystore.
        if (pkiFileExtension.isKeyStore()) {
            KeyStoreType keyStoreType = pkiFileExtension.getKeyStoreType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType.getIdentifier());
            setKeyStore(keyStore);
        }
    }

    public boolean isPasswordNeeded() {
        // needed for key stores, not needed for certificates
        return pkiFileExtension.isKeyStore();
    }

    @Override
    public boolean isPasswordValid() throws NoSuchAlgorithmException, CertificateException, IOException {
        // Throws IllegalStateException for plain certificate files. Before initialisation,
        // isPasswordNeeded fails because pkiFileExtension is still null.
        Preconditions.checkState(isPasswordNeeded(), "An unneeded/absent password cannot be determined to be " +
            "in-/valid.");

        // Each call loads from a fresh stream, so it can be repeated. A successful check leaves
        // the store loaded with the current password.
        try (ByteArrayInputStream is = new ByteArrayInputStream(this.fileBytes)) {
            getKeyStore().load(is, getPassword());
            return true;
        } catch (NoSuchAlgorithmException | CertificateException | IOException e) {
            // password invalid etc. we do not know the cause.
            log.debug("Cannot load keystore", e);
            // A wrong password cannot be told apart from corrupt data; the cause goes to the debug
            // log only.
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public X509Certificate getCertificate(@Nullable String alias) {
        // Without initialisation the format is unknown, so the lookup goes to whatever key store
        // was set.
        if (pkiFileExtension == null) {
            return retrieveCertificateFromKeyStore(alias);
        }
        return pkiFileExtension.isKeyStore()
            ? retrieveCertificateFromKeyStore(alias)
            : retrieveCertificateDirectly();
    }

    /**
     * Retrieves a certificate from the soft token. Note: In case of key stores, the access password needs to be set.
     *
     * @param alias alias name for retrieving a certificate in a key store
     * @return a certificate
     */
    @Nullable
    private X509Certificate retrieveCertificateFromKeyStore(@Nonnull String alias) {
        try {
            // Returns null for an unknown alias. A store that was never loaded throws
            // KeyStoreException, which also ends as null.
            return (X509Certificate) getKeyStore().getCertificate(alias);
        } catch (KeyStoreException e) {
            log.error("EDGAR: No Certificate", e);
            return null;
        }
    }

    @Nullable
    private X509Certificate retrieveCertificateDirectly() {
        try (ByteArrayInputStream is = new ByteArrayInputStream(this.fileBytes)) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(CERT_TYPE_X_509);
            return (X509Certificate) certificateFactory.generateCertificate(is);
        } catch (CertificateException | IOException e) {
            log.error("EDGAR: No Certificate", e);
            return null;
        }
    }

    @Override
    public void loadKeystore() {
        try (ByteArrayInputStream is = new ByteArrayInputStream(this.fileBytes)) {
            // Failures are only logged. The store then stays unloaded, and certificate lookups
            // return null.
            getKeyStore().load(is, getPassword());
        } catch (NoSuchAlgorithmException | CertificateException | IOException e) {
            log.error("EDGAR: No Keystore", e);
        }
    }
}

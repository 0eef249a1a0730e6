/*
 * Loads a software token from a file or raw bytes, works out its kind from the file extension, and
 * returns its X.509 certificate. Call initWithFile or initWithBytes first. They store the bytes
 * and the extension kind, and for keystore kinds they set an empty KeyStore of the matching type
 * on the parent class. isPasswordValid or loadKeystore later loads those bytes into the keystore
 * with the parent's password. getCertificate then reads the certificate by alias from the
 * keystore, or parses the raw bytes as a single certificate for non-keystore kinds.
 */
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

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FilenameUtils;

/**
 * Implementation of a software token and its certificate.
 *
 */
@Slf4j
public class SoftTokenWorker extends AbstractCipherWorker
{
  private static final String CERT_TYPE_X_509 = "X.509";

  private PkiFileExtension pkiFileExtension;

  private byte[] fileBytes;

  public SoftTokenWorker()
  {
    super();
  }

  public void initWithFile(@Nonnull Path path) throws KeyStoreException, IOException
  {
    Path fileName = path.getFileName();
    // The extension is the text after the last dot, without the dot; for example "token.p12" gives
    // "p12".
    String fileExtension = FilenameUtils.getExtension(fileName.toString());
    byte[] fileBytes = Files.readAllBytes(path);
    initWithBytes(fileExtension, fileBytes);
  }

  public void initWithBytes(@Nonnull String fileExtension, @Nonnull byte[] fileBytes) throws KeyStoreException
  {
    // Every later load or parse wraps these bytes in a fresh stream, so they can be read any
    // number of times.
    this.fileBytes = fileBytes;

    // An extension that matches no known kind fails here with a checked KeyStoreException.
    pkiFileExtension = PkiFileExtension.byFileExtension(fileExtension)
            .orElseThrow(() -> new KeyStoreException("Invalid file extension."));

    // Only keystore files need a keystore instance.
    if (pkiFileExtension.isKeyStore())
    {
      KeyStoreType keyStoreType = pkiFileExtension.getKeyStoreType();
      // The keystore is created empty. Until it is loaded, KeyStore.getCertificate throws
      // KeyStoreException, so certificate lookup by alias logs the error and returns null.
      KeyStore keyStore = KeyStore.getInstance(keyStoreType.getIdentifier());
      setKeyStore(keyStore);
    }
  }

  public boolean isPasswordNeeded()
  {
    return pkiFileExtension.isKeyStore();
  }

  @Override
  public boolean isPasswordValid() throws NoSuchAlgorithmException, CertificateException, IOException
  {
    // Non-keystore kinds get an IllegalStateException here instead of a false result.
    Preconditions.checkState(isPasswordNeeded(), "An unneeded/absent password cannot be determined to be in-/valid.");

    try (ByteArrayInputStream is = new ByteArrayInputStream(fileBytes))
    {
      // A wrong password surfaces from KeyStore.load as an IOException, which is caught below and
      // turned into false. A successful check also leaves the keystore loaded.
      getKeyStore().load(is, getPassword());
      return true;

    }
    catch (NoSuchAlgorithmException | CertificateException | IOException e)
    {
      log.debug("Cannot load keystore", e);
      return false;
    }
  }

  @Override
  @Nullable
  public X509Certificate getCertificate(@Nullable String alias)
  {
    // The kind is still null before any init call, so lookup falls back to the keystore.
    if (pkiFileExtension == null)
    {
      // we currently don't know what the file does contain, and it didn't look like we have (asked for) any password
      return retrieveCertificateFromKeyStore(alias);
    }
    else
    {
      return pkiFileExtension.isKeyStore() ? //
                                           retrieveCertificateFromKeyStore(alias)
                                           : //
                                           retrieveCertificateDirectly();
    }
  }

  @Nullable
  private X509Certificate retrieveCertificateFromKeyStore(@Nonnull String alias)
  {
    try
    {
      // KeyStore.getCertificate returns null when the alias has no certificate, and the cast
      // passes that null through.
      return (X509Certificate) getKeyStore().getCertificate(alias);
    }
    catch (KeyStoreException e)
    {
      log.error("EDGAR: No Certificate", e);
      return null;
    }
  }

  @Nullable
  private X509Certificate retrieveCertificateDirectly()
  {
    try (ByteArrayInputStream is = new ByteArrayInputStream(fileBytes))
    {
      CertificateFactory certificateFactory = CertificateFactory.getInstance(CERT_TYPE_X_509);
      // generateCertificate parses only the first certificate in the stream.
      return (X509Certificate) certificateFactory.generateCertificate(is);
    }
    catch (CertificateException | IOException e)
    {
      log.error("EDGAR: No Certificate", e);
      return null;
    }
  }

  @Override
  public void loadKeystore()
  {
    // Failures are only logged here, so the keystore stays unloaded and later certificate lookups
    // by alias return null.
    try (ByteArrayInputStream is = new ByteArrayInputStream(fileBytes))
    {
      getKeyStore().load(is, getPassword());
    }
    catch (NoSuchAlgorithmException | CertificateException | IOException e)
    {
      log.error("EDGAR: No Keystore", e);
    }
  }
}

package de.drariren.bea.beaToolkit.crypto.worker;

import de.drariren.bea.beaToolkit.io.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The {@link CipherWorker} for a softkey
 */
public class SoftkeyWorker extends AbstractCipherWorker
{

  /** The log */
  private static final Logger LOG = LogManager.getLogger(SoftkeyWorker.class);

  /** The key store file */
  private Path keyStoreFile;

  /** Whether this key store file needs a password or not */
  private boolean passwordNeeded = true;

  /**
   * Whether this key store file needs a password or not
   * 
   * @return whether this key store file needs a password or not
   */
  public boolean isPasswordNeeded()
  {
    // Follows the decision made in initWithFile; without a file no password is needed.
    return keyStoreFile != null && passwordNeeded;
  }

  /**
   * Get the keystore extension
   * 
   * @return the extension of the key store
   */
  private String getKeystoreExtension()
  {
    // "unknown" contains no dot, so when no file is set the extension is "" and no password is
    // needed.
    String name = "unknown";
    if (getKeyStoreFile() != null)
    {
      name = getKeyStoreFile().getName();
    }

    // Takes the text after the last dot. "a.b.p12" gives "p12"; a name ending in a dot or without
    // any dot gives "".
    return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
  }

  /**
   * Initialize with the given key store file
   * 
   * @param file the key store file
   */
  public void initWithFile(Path file) throws KeyStoreException
  {
    // Only "crt" and "cer" skip the key store. Any other extension, including "", creates a
    // KeyStore of the mapped type. KeyStore.getInstance throws KeyStoreException if that type is
    // unavailable.
    keyStoreFile = file;
    String extension = getKeystoreExtension();
    List<String> certExtension = Arrays.asList("crt", "cer");
    passwordNeeded = false;
    if (! certExtension.contains(extension))
    {
      setKeyStore(KeyStore.getInstance(getKeystoreTypeByExtension(extension)));
      passwordNeeded = true;
    }
  }

  /**
   * Get the key store type by its extension
   * 
   * @param _extension the filed extension
   * @return the key store type
   */
  private String getKeystoreTypeByExtension(String _extension)
  {
    // Case-insensitive suffix match. Every other extension, including unknown ones and "", falls
    // back to JKS.
    if (_extension.toLowerCase(Locale.ENGLISH).endsWith("p12") || _extension.toLowerCase(Locale.ENGLISH).endsWith("pfx"))
    {
      return "PKCS12";
    }
    else
    {
      return "JKS";
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isPasswordValid() throws NoSuchAlgorithmException, CertificateException, IOException
  {
    // Loading the key store is the password check itself, and it also fills the key store as a
    // side effect. A wrong password surfaces as IOException and yields false.
    if (isPasswordNeeded())
    {
      InputStream is = null;
      try
      {
        is = new FileInputStream(keyStoreFile.toFile());
        getKeyStore().load(is, getPassword());
      }
      catch (NoSuchAlgorithmException | CertificateException | IOException e)
      {
        LOG.debug("Can not load keystore", e);
        return false;
      }
      finally
      {
        Utils.closeStream(is);
      }
      return true;
    }

    return true;
  }

  /**
   * With a key store, returns the entry for the alias, or null if there is none. For certificate
   * files the alias is ignored and the certificate parsed from the file is returned. Failures are
   * logged and return null.
   */
  @Override
  public X509Certificate getCertificate(String alias)
  {
    InputStream is = null;
    try
    {
      if (passwordNeeded)
      {
        return (X509Certificate)getKeyStore().getCertificate(alias);
      }
      else
      {
        CertificateFactory f = CertificateFactory.getInstance("X.509");
        is = new FileInputStream(keyStoreFile.toFile());
        return (X509Certificate)f.generateCertificate(is);
      }
    }
    catch (KeyStoreException | FileNotFoundException | CertificateException e)
    {
      LOG.error("OSKAR: No Certificate", e);
      return null;
    }
    finally
    {
      Utils.closeStream(is);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void loadKeystore()
  {
    // Failures are only logged, so callers cannot tell from here whether loading succeeded.
    InputStream is = null;
    try
    {
      is = new FileInputStream(getKeyStoreFile());
      getKeyStore().load(is, getPassword());
    }
    catch (NoSuchAlgorithmException | CertificateException | IOException e)
    {
      LOG.error("OSKAR: No Keystore", e);
    }
    finally
    {
      Utils.closeStream(is);
    }
  }

  /**
   * Get the active {@link KeyStore} file
   */
  public File getKeyStoreFile()
  {
    // Stays null until initWithFile has been called.
    File result = null;
    if (keyStoreFile != null)
    {
      result = keyStoreFile.toFile();
    }

    return result;
  }
}

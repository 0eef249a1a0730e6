package de.drariren.bea.beaToolkit.crypto.worker;

import java.io.IOException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Interface for workers that handle a {@link KeyStore}
 */
public interface CipherWorker
{

  /**
   * Get the used {@link KeyStore}
   * 
   * @return the {@link KeyStore}
   */
  KeyStore getKeyStore();

  /**
   * Set the {@link KeyStore}
   * 
   * @param _ks the {@link KeyStore}
   */
  void setKeyStore(KeyStore _ks);

  /**
   * Get the password
   * 
   * @return the password
   */
  char[] getPassword();

  /**
   * Set the password
   * 
   * @param _password the password
   */
  void setPassword(char[] _password);

  /**
   * Check whether the password is valid for the given keyStoreFile or not
   * 
   * @return whether the password is valid for the given keyStoreFile or not
   */
  boolean isPasswordValid() throws NoSuchAlgorithmException, CertificateException, IOException;

  /**
   * Get the Certificate for the given alias
   * 
   * @param alias the alias of the certificate
   * @return the certificate
   */
  X509Certificate getCertificate(String alias);

  /**
   * Load the {@link KeyStore}
   */
  void loadKeystore();
}

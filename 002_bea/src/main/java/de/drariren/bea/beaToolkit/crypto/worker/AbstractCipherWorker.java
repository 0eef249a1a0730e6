package de.drariren.bea.beaToolkit.crypto.worker;

import java.io.IOException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Base of the {@link CipherWorker}s: holds the {@link KeyStore} and its password; how the key
 * store is loaded and read is left to the subclasses.
 */
public abstract class AbstractCipherWorker implements CipherWorker
{

  /** The key store */
  private KeyStore keyStore;

  /** The password of the key store */
  private char[] password;

  /**
   * {@inheritDoc}
   */
  @Override
  public KeyStore getKeyStore()
  {
    return keyStore;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setKeyStore(KeyStore _ks)
  {
    this.keyStore = _ks;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public char[] getPassword()
  {
    return password;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPassword(char[] _password)
  {
    this.password = _password;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract boolean isPasswordValid() throws NoSuchAlgorithmException, CertificateException, IOException;

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract X509Certificate getCertificate(String alias);

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract void loadKeystore();
}

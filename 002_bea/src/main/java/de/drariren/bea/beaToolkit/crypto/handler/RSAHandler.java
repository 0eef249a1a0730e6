package de.drariren.bea.beaToolkit.crypto.handler;

import de.drariren.bea.beaToolkit.crypto.CryptoHandler;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;

import java.security.GeneralSecurityException;

/**
 * This abstract class is to be extended when decryption is needed.
 */
public abstract class RSAHandler implements CryptoHandler {

  protected LocalCryptoInformation cryptoInformation;

  /**
   * Construct the RSAHandler
   * 
   * @param cryptoInformation the key store and alias information to use
   */
  public RSAHandler(LocalCryptoInformation cryptoInformation) {
    this.cryptoInformation = cryptoInformation;
  }

  @Override
  public byte[] encrypt(byte[] message) throws GeneralSecurityException {
    throw new UnsupportedOperationException("Encryption not needed here, is done in RSAEncrypter.");
  }
}

/*
 * Decrypts RSA-encrypted bytes with the private key stored under the configured alias in the
 * cipher worker's key store. The cipher transformation comes from the toolkit context. When that
 * transformation is exactly OAEP padding, the cipher is given explicit SHA-256 and MGF1
 * parameters; otherwise the provider's default parameters for that transformation apply.
 */
package de.drariren.bea.beaToolkit.crypto.handler.softkey;

import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.handler.RSAHandler;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RSAHandlerP12 extends RSAHandler
{

  private static final Logger LOG = LogManager.getLogger(RSAHandlerP12.class);

  /**
   * Replaced on every decrypt call, so it only ever holds the cipher of the latest call.
   */
  private Cipher rsaCipher;

  public RSAHandlerP12(LocalCryptoInformation cryptoInformation)
  {
    super(cryptoInformation);
  }


  @Override
  public byte[] decrypt(byte[] encoded) throws GeneralSecurityException
  {
    CipherWorker cipherWorker = cryptoInformation.getCipherWorker();
    KeyStore ks = cipherWorker.getKeyStore();
    // The key store password is also used as the key password; KeyStore.getKey returns null when
    // the alias is absent.
    PrivateKey key = (PrivateKey)ks.getKey(cryptoInformation.getCryptoAlias(), cipherWorker.getPassword());

    rsaCipher = Cipher.getInstance(BeaToolkitContext.getInstance().getAsymmetricSessionKeyAlgorithmJCEJCA());
    
    // Exact string match, so any other spelling of the OAEP transformation takes the else branch
    // with default parameters.
    if (BeaToolkitContext.getInstance().getAsymmetricSessionKeyAlgorithmJCEJCA().equals("RSA/ECB/OAEPPadding"))
    {
      PSource.PSpecified pSource = PSource.PSpecified.DEFAULT;
      
      MGF1ParameterSpec mgfParameterSpec = new MGF1ParameterSpec("SHA-256");

      String oaepDigestAlgo = "SHA-256";
      String oaepMgfAlgo = "MGF1";

      // Both the OAEP digest and the MGF1 digest are SHA-256, so the encrypting side must use the
      // same pair for doFinal to succeed.
      OAEPParameterSpec oaepParameters = new OAEPParameterSpec(oaepDigestAlgo, oaepMgfAlgo, mgfParameterSpec, pSource);

      rsaCipher.init(Cipher.DECRYPT_MODE, key, oaepParameters);
    }
    else
    {
      rsaCipher.init(Cipher.DECRYPT_MODE, key);
    }
    
    return rsaCipher.doFinal(encoded);
  }

}

/*
 * Decrypts RSA-encrypted bytes with a private key held on a smart card, reached through the cipher
 * worker's key store and the "OCF" JCA provider. decrypt loops until the card succeeds, the user
 * cancels the wrong-PIN dialog, or another exception ends it. Each pass looks the key up again and
 * reinitialises a cipher that getDecryptCipher creates only once and then caches. The cipher takes
 * its name from the key's algorithm, unless the context asks for RSA/ECB/OAEPPadding; then the
 * first cipher algorithm of the card key whose name contains "OAEP" is used.
 */
package de.drariren.bea.beaToolkit.crypto.handler.smartcard;

import de.dalrefen.basecard.common.crypto.Algorithm;
import de.dalrefen.basecard.common.crypto.UsageRelated;
import de.dalrefen.gov2.jca_provider.CipherPINInputCancelledException;
import de.dalrefen.gov2.jca_provider.CipherRetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.CipherWrongPINException;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.handler.RSAHandler;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.ui.ConfirmKey;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.StartType;

import java.awt.Toolkit;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

import javafx.scene.control.Alert;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This handler implements smart card based RSA decryption using the OCF crypto provider. A dialog is popped if the
 * entered PIN is wrong, letting the user retry or cancel.
 */
public class RSAHandlerSmartcard extends RSAHandler {

  private static final Logger LOG = LogManager.getLogger(RSAHandlerSmartcard.class);

  /**
   * Created on the first getDecryptCipher call and reused by later decrypts and retries, each of
   * which initialises it with the key again.
   */
  private Cipher decryptCipher;

  public RSAHandlerSmartcard(LocalCryptoInformation cryptoInformation) {
    super(cryptoInformation);
  }

  @Override
  public byte[] decrypt(byte[] encoded) throws GeneralSecurityException {

    byte[] decryptedBytes = null;
    boolean retry;
    // Only success and a cancelled wrong-PIN dialog set retry to false; any exception that is
    // rethrown ends the loop instead.
    do {
      retry = true;
      try {
        CipherWorker cipherWorker = cryptoInformation.getCipherWorker();
        KeyStore keyStore = cipherWorker.getKeyStore();
        PrivateKey key = (PrivateKey)keyStore.getKey(cryptoInformation.getCryptoAlias(), cipherWorker.getPassword());

        // A key that is not an OCFPrivateKey throws ClassCastException here, which none of the
        // catches below handle.
        OCFPrivateKey ocfKey = (OCFPrivateKey)key;
        GovCS gcs = ocfKey.getCardService();
        gcs.setKeyboardAllowed(false);
        LOG.info("CardTerminalName: " + gcs.getCardTerminal().getName());

        // This local shadows the field, but holds the same cached cipher.
        Cipher decryptCipher = this.getDecryptCipher();
        decryptCipher.init(Cipher.DECRYPT_MODE, key);

        decryptedBytes = decryptCipher.doFinal(encoded);
        retry = false;
      } catch (CipherPINInputCancelledException ex) {
        LOG.warn("pin input cancelled");
        throw ex;
      } catch (CipherWrongPINException ex) {
        LOG.error("wrong pin");
        Toolkit.getDefaultToolkit().beep();

        DialogResult dlgResult = DialogFactory.getInstance().popConfirmationAlertOkCancel(StartType.IN_NEW_THREAD,
            ConfirmKey.RSAHANDLER_ALERT_WRONG_PING_MSG, Alert.AlertType.ERROR);

        if (dlgResult.getReason() == DialogResult.Reason.CMD_CANCEL) {
          retry = false;
          // Cancelling returns null rather than throwing, so callers must check for it.
          decryptedBytes = null;
        }
      } catch (CipherRetryCounterExpiredException ex) {
        LOG.error("pin expired");
        throw ex;
      } catch (GeneralSecurityException ex) {
        throw ex;
      }
    } while (retry);
    return decryptedBytes;
  }

  /**
   * The key is fetched here with a null password, unlike in decrypt, and serves only to choose the
   * algorithm name.
   */
  protected Cipher getDecryptCipher() throws GeneralSecurityException {
    if (this.decryptCipher == null) {
      try {
        PrivateKey key = (PrivateKey)cryptoInformation.getCipherWorker().getKeyStore().getKey(cryptoInformation.getCryptoAlias(), null);
        String algo = key.getAlgorithm(); // should get transformation/algorithm name;

        if (BeaToolkitContext.getInstance().getAsymmetricSessionKeyAlgorithmJCEJCA().equals("RSA/ECB/OAEPPadding")) {
          // break keeps the first match; if no name contains "OAEP", algo stays as
          // key.getAlgorithm().
          for (Algorithm<OCFPrivateKey, ?> algorithm : ((OCFPrivateKey)key).getAlgorithms(UsageRelated.Usage.CIPHER)) {
            if (algorithm.getAlgorithmName().contains("OAEP")) {
              algo = algorithm.getAlgorithmName();
              break;
            }
          }
        }

        LOG.info("algo: " + algo);
        // Throws NoSuchProviderException when no provider named "OCF" is registered; the field
        // stays null, so the next call tries again.
        this.decryptCipher = Cipher.getInstance(algo, "OCF");
      } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnrecoverableKeyException | KeyStoreException | NoSuchProviderException e) {
        LOG.error("", e);
        throw e;
      }
    }
    return decryptCipher;
  }
}

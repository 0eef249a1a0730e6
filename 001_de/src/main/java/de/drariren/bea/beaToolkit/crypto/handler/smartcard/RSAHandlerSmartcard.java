/*
 * Decrypts data with an RSA private key held on a smartcard, reached through the key store of the
 * cipher worker in the shared crypto information. decrypt loads the key on every attempt and asks
 * getDecryptCipher for a cipher that is built once and then cached. It runs the decryption inside
 * a loop that repeats only after a wrong-PIN dialog is answered with something other than cancel.
 * The useLocalErrorDialogs flag, fixed at construction, chooses between showing those dialogs and
 * rethrowing PIN errors to the caller.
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
import de.drariren.bea.beaToolkit.util.McardErrorCodeUtil;

import java.awt.Toolkit;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;

import javafx.scene.control.Alert;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RSAHandlerSmartcard extends RSAHandler {

    private static final org.apache.logging.log4j.Logger LOG = org.apache.logging.log4j.LogManager.getLogger(RSAHandlerSmartcard.class);
    /**
     * Built on the first call of getDecryptCipher and reused afterwards; it stays null while
     * creation fails, so each later call tries again.
     */
    private Cipher decryptCipher;
    /**
     * True unless the two-argument constructor sets it false; when false, PIN problems are thrown
     * to the caller instead of shown in dialogs.
     */
    private boolean useLocalErrorDialogs = true;

    public RSAHandlerSmartcard(LocalCryptoInformation cryptoInformation) {
        super(cryptoInformation);
    }

    public RSAHandlerSmartcard(
            LocalCryptoInformation cryptoInformation,
            boolean useLocalErrorDialogs
    ) {
        this(
                cryptoInformation
        );
        this.useLocalErrorDialogs = useLocalErrorDialogs;
    }

    @Override
    public byte[] decrypt(byte[] encoded) throws GeneralSecurityException {
        byte[] decryptedBytes = null;
        boolean retry = true;
        // Each pass reloads the key and initialises the cipher again, so a retry after a wrong PIN
        // starts the card operation over.
        do {
            try {
                CipherWorker cipherWorker = cryptoInformation.getCipherWorker();
                KeyStore keyStore = cipherWorker.getKeyStore();
                // The key is cast to OCFPrivateKey below, so the alias must name a smartcard key
                // from that provider; any other key type fails with ClassCastException.
                PrivateKey key = (PrivateKey) keyStore.getKey(cryptoInformation.getCryptoAlias(), cipherWorker.getPassword());
                OCFPrivateKey ocfKey = (OCFPrivateKey) key;
                GovCS gcs = ocfKey.getCardService();
                gcs.setKeyboardAllowed(false);
                LOG.info("CardTerminalName: " + gcs.getCardTerminal().getName());

                Cipher decryptCipher = getDecryptCipher();
                if (decryptCipher == null) {
                    throw new GeneralSecurityException("decrypt cipher not available");
                }
                decryptCipher.init(Cipher.DECRYPT_MODE, key);
                decryptedBytes = decryptCipher.doFinal(encoded);
                // Reached only when doFinal succeeds, which ends the loop with the result.
                retry = false;
            } catch (CipherPINInputCancelledException ex) {
                // Only a cancellation carrying error code 0x6700 falls through to the wrong-PIN
                // handling below; any other code is rethrown as a real cancel.
                if (ex.getErrorCode() != 0x6700) {
                    // user cancelled input
                    LOG.warn("pin input cancelled");
                    throw ex;
                }
                if (!this.useLocalErrorDialogs) {
                    LOG.warn("wrong pin entered");
                    throw new CipherWrongPINException(ex.getPasswordName(), ex.getErrorCode(), ex.getMessage(), ex);
                }
                // Title and message come from the warning entry looked up for the card's error
                // code. Confirming leaves retry true so the loop runs again; cancelling ends it
                // and decrypt returns null.
                DialogResult dlgResult = DialogFactory.getInstance().popConfirmationAlertOkCancel(
                        McardErrorCodeUtil.getWarningKey(ex.getErrorCode()).getTitle(),
                        McardErrorCodeUtil.getWarningKey(ex.getErrorCode()).getMessage(),
                        Alert.AlertType.ERROR);
                if (dlgResult.getReason() == DialogResult.Reason.CMD_CANCEL) {
                    retry = false;
                    decryptedBytes = null;
                }

            } catch (CipherWrongPINException ex) {
                LOG.error("wrong pin");
                if (!this.useLocalErrorDialogs) {
                    LOG.warn("wrong pin entered");
                    throw ex;
                }
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                toolkit.beep();
                // As above, cancelling makes decrypt return null instead of throwing, while
                // confirming retries.
                DialogResult dlgResult = DialogFactory.getInstance().popConfirmationAlertOkCancel(ConfirmKey.RSAHANDLER_ALERT_WRONG_PING_MSG, Alert.AlertType.ERROR);
                if (dlgResult.getReason() == DialogResult.Reason.CMD_CANCEL) {
                    retry = false;
                    decryptedBytes = null;
                }
            } catch (CipherRetryCounterExpiredException ex) {
                // An expired retry counter is never retried or shown locally; it always goes to
                // the caller.
                LOG.error("pin expired");
                throw ex;
            } catch (GeneralSecurityException ex) {
                // Every other security failure, including the missing-cipher case thrown inside
                // the try, leaves the loop at once.
                throw ex;
            }
        } while (retry);

        return decryptedBytes;
    }

    /**
     * Lazily builds the decryption cipher from the OCF provider. Example: with the context's
     * session key algorithm set to RSA/ECB/OAEPPadding and the card listing a plain RSA name
     * followed by an OAEP name, the loop skips the first and uses the OAEP one; with any other
     * context setting, or no OAEP entry, the key's own algorithm name is used.
     */
    protected Cipher getDecryptCipher() {
        if (this.decryptCipher == null) {
            try {
                // Fetched without a password; here only the key's algorithm data is read.
                PrivateKey key = (PrivateKey) this.cryptoInformation.getCipherWorker().getKeyStore().getKey(this.cryptoInformation.getCryptoAlias(), null);
                String algo = key.getAlgorithm();

                // for OAEP use the first cipher algorithm of the card key that supports OAEP
                if (BeaToolkitContext.getInstance().getAsymmetricSessionKeyAlgorithmJCEJCA().equals("RSA/ECB/OAEPPadding")) {
                    Iterator<?> iterator = ((OCFPrivateKey) key).getAlgorithms(UsageRelated.Usage.CIPHER).iterator();
                    while (iterator.hasNext()) {
                        Algorithm<?, ?> algorithm = (Algorithm<?, ?>) iterator.next();
                        if (algorithm.getAlgorithmName().contains("OAEP")) {
                            algo = algorithm.getAlgorithmName();
                            break;
                        }
                    }
                }
                LOG.info("algo: " + algo);
                this.decryptCipher = Cipher.getInstance(algo, "OCF");

            } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnrecoverableKeyException | KeyStoreException | NoSuchProviderException e) {
                // Creation errors are logged, not thrown; the null result makes decrypt fail with
                // its own GeneralSecurityException.
                LOG.error("", e);
            }
        }
        return this.decryptCipher;
    }

}

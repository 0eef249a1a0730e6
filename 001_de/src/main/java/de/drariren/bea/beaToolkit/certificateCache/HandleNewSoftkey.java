/*
 * Runs the dialog sequence that picks a software keystore file and unlocks it with a PIN, and
 * returns a SoftTokenWorker paired with a cancelled flag. One lazily created shared instance
 * serves callers. The keystore dialog, PIN dialog and alerts all come from DialogFactory. Every
 * path that does not unlock a keystore ends in a yes/no confirmation, which either returns or
 * restarts the whole sequence.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import de.drariren.bea.beaToolkit.crypto.worker.SoftTokenWorker;
import de.drariren.bea.beaToolkit.ui.ConfirmKey;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.PINDilaogContext;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.util.Messages;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutionException;

import javafx.scene.control.Alert;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HandleNewSoftkey {

    private static final String HANDLE_NEW_SOFTKEY_KEYSTORE_DIALOG_TITLE = "handle.new.softkey.keystore.dialog.title";
    private static HandleNewSoftkey instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static HandleNewSoftkey getInstance() {
        if (instance == null) {
            instance = new HandleNewSoftkey();
        }
        return instance;
    }

    @Getter
    @AllArgsConstructor
    public class HandleSoftKeyDialogResult {

        private final SoftTokenWorker worker;
        private final boolean cancelled;
    }

    public HandleSoftKeyDialogResult getInitializedWorker() {
        SoftTokenWorker worker = null;
        boolean dlgResult = false;
        try {
            var newKeyStore = DialogFactory.getInstance().showKeystoreDialog(Messages.get(HANDLE_NEW_SOFTKEY_KEYSTORE_DIALOG_TITLE));
            if (newKeyStore != null) {
                worker = new SoftTokenWorker();
                worker.initWithFile(newKeyStore.toPath());
                // A keystore without a password skips the PIN loop and goes on to the cancel
                // confirmation below, keeping the worker.
                if (worker.isPasswordNeeded()) {
                    while (true) {
                        var resultString = DialogFactory.getInstance().showPinDialog(PINDilaogContext.OPEN_SOFTKEYSTORE).getResult();
                        // A null result means the PIN dialog was dismissed, so the worker is
                        // dropped and the loop ends at the confirmation.
                        if (resultString == null) {
                            worker = null;
                            break;
                        }
                        var pin = resultString.toCharArray();
                        worker.setPassword(pin);
                        worker.loadKeystore();
                        try {
                            // A wrong PIN shows an error and loops to ask again, with no limit on
                            // attempts.
                            if (!worker.isPasswordValid()) {
                                DialogFactory.getInstance().popAlert(WarningKey.HANDLE_NEW_SOFTKEY_ERROR_MSG, Alert.AlertType.ERROR);
                            } else {
                                return new HandleSoftKeyDialogResult(worker, false);
                            }
                        } catch (NoSuchAlgorithmException e) {
                            // dlgResult is still false here, so this reports no worker and not
                            // cancelled.
                            return new HandleSoftKeyDialogResult(null, dlgResult);
                        }

                    }
                }
            }

            // Reached when no keystore was chosen, the PIN dialog was dismissed, or no password is
            // needed. OK returns with cancelled true, and any other answer restarts this method at
            // the keystore dialog.
            DialogResult result = DialogFactory.getInstance().popConfirmationAlertYesNo(ConfirmKey.HANDLE_NEW_SOFTKEY_CANCEL_CERTIFICATE_SELECTION_MSG, Alert.AlertType.CONFIRMATION);
            dlgResult = (result.getReason() == DialogResult.Reason.CMD_OK);
            return dlgResult ? new HandleSoftKeyDialogResult(worker, dlgResult) : getInitializedWorker();
        } catch (InterruptedException | ExecutionException | KeyStoreException | IOException | CertificateException e) {
            // Each listed failure discards the worker and leaves the cancelled flag false, and the
            // interrupt flag is set again so callers still see it.
            log.error(e.toString(), e);
            worker = null;
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        return new HandleSoftKeyDialogResult(worker, dlgResult);
    }


}

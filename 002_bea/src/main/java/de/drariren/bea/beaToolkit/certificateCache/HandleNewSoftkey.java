/*
 * Lets the user pick a softkey keystore file, unlocks it through a PIN dialog and returns the
 * resulting SoftkeyWorker. It also returns a flag that is set when the user confirms leaving
 * without a usable key. Dialogs run on the current thread through DialogFactory, and declining the
 * confirmation restarts the whole sequence.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import de.drariren.bea.beaToolkit.crypto.worker.SoftkeyWorker;
import de.drariren.bea.beaToolkit.ui.ConfirmKey;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.PINDilaogContext;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.util.Messages;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutionException;

import javafx.scene.control.Alert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HandleNewSoftkey {
	private static final Logger LOG = LogManager.getLogger(HandleNewSoftkey.class);
	private static final String HANDLE_NEW_SOFTKEY_KEYSTORE_DIALOG_TITLE = "handle.new.softkey.keystore.dialog.title";

	private static HandleNewSoftkey INSTANCE = null;
	public static HandleNewSoftkey getInstance() {
		if (INSTANCE == null)
		{
			INSTANCE = new HandleNewSoftkey();
		}
		return INSTANCE;
	}

	/**
	 * A valid PIN returns the worker at once with cancelled false. The PIN loop repeats after each
	 * wrong PIN with an error alert, and it ends with a null worker when the PIN dialog returns
	 * null.
	 */
	public HandleSoftKeyDialogResult getInitializedWorker()
	{
		SoftkeyWorker worker = null;
		boolean dlgResult = false;
		try {
			File newKeyStore = DialogFactory.getInstance().showKeystoreDialog(Messages.get(HANDLE_NEW_SOFTKEY_KEYSTORE_DIALOG_TITLE));
			if (newKeyStore != null) {
				worker = new SoftkeyWorker();
				worker.initWithFile(newKeyStore.toPath());
				if (worker.isPasswordNeeded()) {
					char[] pin = null;
					boolean isValid = false;
					while (!isValid) {
						String result_String = (String) DialogFactory.getInstance().showPinDialog(PINDilaogContext.OPEN_SOFTKEYSTORE).getResult();
						if (result_String != null) {
							pin = result_String.toCharArray();
							worker.setPassword(pin);
							worker.loadKeystore();
							try {
								isValid = worker.isPasswordValid();
							} catch (NoSuchAlgorithmException e) {
								// A missing algorithm counts as not cancelled but yields no
								// worker.
								return new HandleSoftKeyDialogResult(null, false);
							}
							if (isValid)
								return new HandleSoftKeyDialogResult(worker, false);
							else {
								DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.HANDLE_NEW_SOFTKEY_ERROR_MSG,
										Alert.AlertType.ERROR);
							}
						} else {
							worker = null;
							break;
						}
					}
				}
			}
			// Reached when no file was chosen, when the PIN dialog was cancelled, or when the
			// keystore needs no password.
			DialogResult result = DialogFactory.getInstance()
							.popConfirmationAlertYesNo(StartType.IN_CURRENT_THREAD, ConfirmKey.HANDLE_NEW_SOFTKEY_CANCEL_CERTIFICATE_SELECTION_MSG, Alert.AlertType.CONFIRMATION);

			dlgResult = (result.getReason() == DialogResult.Reason.CMD_OK);
			// A "No" answer calls this method again from the start, adding one stack frame for
			// each refusal.
			return dlgResult ? new HandleSoftKeyDialogResult(worker, dlgResult) : getInitializedWorker();
		} catch (InterruptedException | ExecutionException | KeyStoreException | IOException | CertificateException e) {
			LOG.error(e.toString(), e);
			// The interrupt flag is restored only for an interruption. The returned cancelled
			// flag is false, since dlgResult is only assigned after the confirmation; the worker is null.
			worker = null;
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
		}

		return new HandleSoftKeyDialogResult(worker, dlgResult);
	}

	/**
	 * A non-static inner class, so instances are created through a HandleNewSoftkey instance. The
	 * constructor always overwrites the field initializer.
	 */
	public class HandleSoftKeyDialogResult{
		private boolean cancelled = true;
		private SoftkeyWorker worker;

		public HandleSoftKeyDialogResult(SoftkeyWorker worker, boolean cancelled)
		{
			this.worker = worker;
			this.cancelled = cancelled;
		}

		public boolean isCancelled()
		{
			return this.cancelled;
		}
		public SoftkeyWorker getWorker() {
			return worker;
		}
	}
}

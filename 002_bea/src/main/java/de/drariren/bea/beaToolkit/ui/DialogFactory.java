/*
 * Creates, shows and returns the application's JavaFX dialogs through a single lazily created
 * instance. Most methods build the dialog on the FX application thread through onFxThread and then
 * show it. Some show it on that thread too, some from the calling thread, and some let a StartType
 * decide. The result of the dialog is handed back to the caller. Alert and confirmation paths log
 * their message at warn level before showing, and the file methods wrap JavaFX file choosers.
 */
package de.drariren.bea.beaToolkit.ui;

import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.ui.dialog.AddAttachmentDialog;
import de.drariren.bea.beaToolkit.ui.dialog.CertificateCacheDialog;
import de.drariren.bea.beaToolkit.ui.dialog.CertificatesDialog;
import de.drariren.bea.beaToolkit.ui.dialog.ConfirmDialog;
import de.drariren.bea.beaToolkit.ui.dialog.DialogWithOneButton;
import de.drariren.bea.beaToolkit.ui.dialog.FileChooserDialog;
import de.drariren.bea.beaToolkit.ui.dialog.KillInstanceDialog;
import de.drariren.bea.beaToolkit.ui.dialog.OldCardDetectedDialog;
import de.drariren.bea.beaToolkit.ui.dialog.PINDialog;
import de.drariren.bea.beaToolkit.ui.dialog.SetPINDialog;
import de.drariren.bea.beaToolkit.ui.dialog.ShowHTMLDialog;
import de.drariren.bea.beaToolkit.ui.dialog.SignProgressDialog;
import de.drariren.bea.beaToolkit.ui.dialog.UploadDialog;
import de.drariren.bea.beaToolkit.ui.dialog.UserKeyStoreDialog;
import de.drariren.bea.beaToolkit.ui.dialog.WarningDialog;
import de.drariren.bea.beaToolkit.util.FXPlatformExecutor;
import de.drariren.bea.clientSecurity.ui.AttachmentCacheEntryWrapper;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javafx.scene.control.Alert.AlertType;
import javafx.stage.FileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogFactory implements IDialogFactory
{
	private static final Logger LOG = LogManager.getLogger(DialogFactory.class);

	/**
	 * Typed as the interface and filled only by getInstance; getInstance is synchronized, so
	 * concurrent first calls create one factory.
	 */
	private static IDialogFactory instance = null;

	/**
	 * Extra height in pixels added per listed entry in popInvalidAttachmentNameAlert.
	 */
	public static final int ENTRY_DISPLAY_SIZE = 18;

	/**
	 * Height cap used once more than MAX_ENTRIES_COUNT entries are listed.
	 */
	public static final int ALERT_CONTENT_MAX_SIZE = 410;

	/**
	 * Base height before per-entry growth.
	 */
	public static final int ALERT_CONTENT_INITIAL_SIZE = 310;

	public static final int MAX_ENTRIES_COUNT = 5;

	public synchronized static IDialogFactory getInstance()
	{
		if ( instance == null ) {
			instance = new DialogFactory();
		}
		return instance;
	}

	/**
	 * Runs a dialog step on the FX thread, which FXPlatformExecutor starts when it is not running
	 * yet; on the FX thread it runs directly.
	 */
	private static <T> T onFxThread(Supplier<T> step)
	{
		// A lambda cannot assign a local variable, so the step's value is carried out in this
		// list. get(0) relies on runAndWait returning only after the step has run.
		List<T> result = new ArrayList<>(1);
		FXPlatformExecutor.runAndWait(() -> result.add(step.get()));
		return result.get(0);
	}
	
	@Override
	public DialogResult popConfirmationAlertOkCancel(StartType startType, ConfirmKey key, AlertType alertType)
	{
		LOG.warn(key.getMessage());
		// Only construction happens on the FX thread. showDialog runs in the caller, with
		// startType passed on to the dialog.
		ConfirmDialog dialog = onFxThread(() -> new ConfirmDialog(key, alertType, false));
		return dialog.showDialog(startType);
	}


	@Override
	public DialogResult popConfirmationAlertOkCancel(StartType startType, String title, String body,
			AlertType alertType)
	{
		LOG.warn(body);
		ConfirmDialog dialog = onFxThread(() -> new ConfirmDialog(title, body, alertType, false));
		return dialog.showDialog(startType);
	}


	@Override
	public DialogResult popConfirmationAlertYesNo(StartType startType, String title, String body, AlertType alertType)
	{
		LOG.warn(body);
		// The final true selects yes/no buttons instead of ok/cancel.
		ConfirmDialog dialog = onFxThread(() -> new ConfirmDialog(title, body, alertType, true));
		return dialog.showDialog(startType);
	}


	@Override
	public DialogResult popConfirmationAlertYesNo(StartType startType, ConfirmKey key, AlertType alertType)
	{
		LOG.warn(key.getMessage());
		ConfirmDialog dialog = onFxThread(() -> new ConfirmDialog(key, alertType, true));
		return dialog.showDialog(startType);
	}


	@Override
	public DialogResult showPinDialog(PINDilaogContext callContext, CertificateWrapper... certificates)
	{
		// Saving a soft token uses SetPINDialog. Every other context gets PINDialog. Both are
		// built and shown on the FX thread, so the caller blocks until the user answers.
		if (callContext == PINDilaogContext.SAVE_SOFT_TOKEN)
		{
			SetPINDialog dialog = onFxThread(() -> new SetPINDialog(callContext, Arrays.asList(certificates)));
			return onFxThread(dialog::showDialog);
		}
		else
		{
			PINDialog dialog = onFxThread(() -> new PINDialog(callContext, Arrays.asList(certificates)));
			return onFxThread(dialog::showDialog);
		}
	}


	@Override
	public DialogResult popAlert(StartType startType, String title, String body, AlertType alertType)
	{
		LOG.warn(body);
		// Built and shown directly in the calling thread, without onFxThread.
		WarningDialog dialog = new WarningDialog(title, body, alertType);
		return dialog.showDialog();
	}


	@Override
	public DialogResult popAlert(StartType startType, WarningKey key, AlertType alertType)
	{
		LOG.warn(key.getMessage());
		WarningDialog dialog = new WarningDialog(key, alertType);
		return dialog.showDialog();
	}


	@Override
	public DialogResult popAlert(WarningKey key, AlertType alertType)
	{
		// Shorthand that always uses IN_CURRENT_THREAD.
		return popAlert(StartType.IN_CURRENT_THREAD, key, alertType);
	}


	@Override
	public DialogResult showDialogOldCardDetected()
	{
		OldCardDetectedDialog dialog = new OldCardDetectedDialog();
		return dialog.showDialog();
	}


	@Override
	public void showDialogWithCancelButton(String title, String body, int width, int height)
	{
		// The last argument names the single button, here "cancel".
		DialogWithOneButton dialog = new DialogWithOneButton(title, body, width, height, "cancel");
		dialog.showDialog();
	}


	@Override
	public void showDialogWithOkButton(String title, String body, int width, int height)
	{
		DialogWithOneButton dialog = new DialogWithOneButton(title, body, width, height, "ok");
		dialog.showDialog();
	}


	@Override
	public DialogResult popInvalidAttachmentNameAlert(String title, String body, int entriesSize)
	{
		LOG.warn(body);
		WarningDialog dialog = new WarningDialog(title, body, AlertType.ERROR);

		//if there are more entries then MAX_ENTRIES_COUNT
		//resize with default max size
		//otherwise calculate the size with given entriesCount
		double height = entriesSize > MAX_ENTRIES_COUNT ? ALERT_CONTENT_MAX_SIZE :
				ALERT_CONTENT_INITIAL_SIZE + (entriesSize * ENTRY_DISPLAY_SIZE);

		// Example: 3 entries give 310 + 3 * 18 = 364. Five give 400, just under the cap. Six or
		// more give 410.
		dialog.setHeight(height);
		return dialog.showDialog();
	}


	@Override
	public UploadDialog showUploadDialog()
	{
		// The dialog is returned after showDialog, so the caller keeps the reference to update or
		// close it.
		UploadDialog dialog = onFxThread(() -> new UploadDialog());
		dialog.showDialog();
		return dialog;
	}


	@Override
	public SignProgressDialog showSignProgressDialog(boolean forMessage)
	{
		SignProgressDialog dialog = onFxThread(() -> new SignProgressDialog(forMessage));
		dialog.showDialog();
		return dialog;
	}



	@Override
	public DialogResult showCryptoSelectionDialog(CalledFromActionEnum calledFrom, StartType startType, String sessionId, boolean initializePrivateKey)
	{
		// Built on the FX thread; startType then chooses where showDialog runs.
		CertificateCacheDialog dialog = onFxThread(() -> new CertificateCacheDialog(calledFrom, initializePrivateKey, sessionId));
		return dialog.showDialog(startType);
	}


	@Override
	public DialogResult showCryptoSelectionDialog(CalledFromActionEnum calledFrom, String sessionId, boolean initializePrivateKey)
	{
		// Built and shown on the FX thread, which FXPlatformExecutor starts when it is not running yet.
		DialogResult[] result = new DialogResult[1];
		// Running the other overload inside runAndWait with IN_CURRENT_THREAD puts showDialog on
		// the FX thread as well. The one-element array carries its result out of the lambda.
		FXPlatformExecutor.runAndWait(() -> result[0] = showCryptoSelectionDialog(calledFrom, StartType.IN_CURRENT_THREAD, sessionId, initializePrivateKey));
		return result[0];
	}


	@Override
	public DialogResult showCertsForAlias(List<CertificateWrapper> certificatesForAlias)
	{
		CertificatesDialog dialog = onFxThread(() -> new CertificatesDialog(certificatesForAlias));
		return onFxThread(dialog::showDialog);
	}


	@Override
	public DialogResult showHTML(String title, String html)
	{
		ShowHTMLDialog dialog = onFxThread(() -> new ShowHTMLDialog(title, html));
		return onFxThread(dialog::showDialog);
	}


	@Override
	public DialogResult showAddAttachmentDialog(List<AttachmentCacheEntryWrapper> inputList, int existingFileCount,
			long existingFileSize, String sessionID)
	{
		AddAttachmentDialog dialog = onFxThread(() -> new AddAttachmentDialog(inputList, existingFileCount, existingFileSize, sessionID));
		return dialog.showDialog();
	}


	@Override
	public File showKeystoreDialog(String title) throws InterruptedException, ExecutionException
	{
		FileChooser fileChooser = new FileChooser();
		// Restricts the chooser to the keystore and certificate extensions from
		// FileExtensionFilter.
		fileChooser.getExtensionFilters().addAll(FileExtensionFilter.getKeyStoreFilter());
		fileChooser.setTitle(title);

		// Only the open call runs on the FX thread, owned by the primary stage. JavaFX returns
		// null when the user cancels.
		File result = onFxThread(() -> fileChooser.showOpenDialog(BeaToolkitContext.getInstance().getPrimaryStage()));

		return result;
	}


	@Override
	public List<File> getPathToSelectFromDialog(String title, List<FileChooser.ExtensionFilter> filter)
	{
		FileChooserDialog dialog = new FileChooserDialog("select", title, filter);
		return dialog.showOpenMultipleDialog();
	}


	@Override
	public File selectOneFile(String title)
	{
		// "xjustiz_nachricht.xml" is passed as the dialog's file name.
		FileChooserDialog dialog = new FileChooserDialog("select", title, "xjustiz_nachricht.xml");
		return dialog.showOpenDialog();
	}


	@Override
	public File getPathToSaveFromDialog(String key, String title, String fileName)
	{
		// key is passed through unchanged to FileChooserDialog, unlike the fixed "select" used by
		// the selection methods.
		FileChooserDialog dialog = new FileChooserDialog(key, title, fileName);
		return dialog.showSaveDialog();
	}


	@Override
	public DialogResult showKillInstanceDialog(int port)
	{
		KillInstanceDialog dialog = onFxThread(() -> new KillInstanceDialog(port));
		return onFxThread(dialog::showDialog);
	}


	@Override
	public DialogResult showUserKeyStoreDialog(String userId, X509Certificate cert)
	{
		UserKeyStoreDialog dialog = onFxThread(() -> new UserKeyStoreDialog(userId, cert));
		return dialog.showDialog();
	}
}

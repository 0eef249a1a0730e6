package de.drariren.bea.beaToolkit.ui;

import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.ui.dialog.SignProgressDialog;
import de.drariren.bea.beaToolkit.ui.dialog.UploadDialog;
import de.drariren.bea.clientSecurity.ui.AttachmentCacheEntryWrapper;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javafx.scene.control.Alert.AlertType;
import javafx.stage.FileChooser;

/**
 * Dialog operations; DialogFactory.getInstance supplies the instance.
 */
public interface IDialogFactory
{

	/**
	 * opens an ok/abort dialog with the given title/message
	 * 
	 * @param title
	 * @param message
	 * @param alertType
	 */
	public DialogResult popConfirmationAlertOkCancel(StartType startType, String title, String message, AlertType alertType);

	/**
	 * Title and message come from the key's resource bundle instead of being passed in.
	 */
	public DialogResult popConfirmationAlertOkCancel(StartType startType, ConfirmKey key, AlertType alertType);

	/**
	 * opens an yes/no dialog with the given title/message
	 * 
	 * @param title
	 * @param message
	 * @param alertType
	 */
	public DialogResult popConfirmationAlertYesNo(StartType startType, String title, String message, AlertType alertType);

	/**
	 * opens an yes/no dialog with the given {@link ConfirmKey}.
	 * 
	 * @param key
	 * @param alertType
	 */
	public DialogResult popConfirmationAlertYesNo(StartType startType, ConfirmKey key, AlertType alertType);
	
	/**
	 * The port is handed to the dialog unchanged.
	 */
	public DialogResult showKillInstanceDialog(int port);

	/**
	 * Displays a popup that asks the User for the Pin of the softToken to be
	 * opened
	 * 
	 * @return the result of the PIN dialog
	 */
	public DialogResult showPinDialog(PINDilaogContext callContext, CertificateWrapper... certificates);

	public DialogResult popAlert(StartType startType, String title, String msg, AlertType alertType);

	/**
	 * Same as the text variant, but title and message are looked up through the key.
	 */
	public DialogResult popAlert(StartType startType, WarningKey key, AlertType alertType);

	public DialogResult popAlert(WarningKey key, AlertType alertType);

	public DialogResult showDialogOldCardDetected();

	/**
	 * Width and height are passed through unchanged. Nothing is returned, so the caller cannot
	 * tell how the dialog was closed.
	 */
	public void showDialogWithCancelButton(String title, String body, int width, int height);

	/**
	 * Same as the cancel variant, but with an ok button key. Nothing is returned.
	 */
	public void showDialogWithOkButton(String title, String body, int width, int height);

	/**shows a modal warning dialog with dynamic position based on the parameter <code>attachmentNamesToDisplayAsItemsCount</code>
	 * @param title the title of the dialog 
	 * @param body the body of the dialog 
	 * @param attachmentNamesToDisplayAsItemsCount the amount of how many elements will be displayed 
	 * @return
	 */
	public DialogResult popInvalidAttachmentNameAlert(String title, String body, int attachmentNamesToDisplayAsItemsCount);

	/**
	 * Returns the dialog itself, already shown, instead of a result.
	 */
	public UploadDialog showUploadDialog();

	public SignProgressDialog showSignProgressDialog(boolean forMessage);

	public DialogResult showCryptoSelectionDialog(CalledFromActionEnum calledFrom, StartType startType, String sessionId,
			boolean initializePrivateKey);

	public DialogResult showCryptoSelectionDialog(CalledFromActionEnum calledFrom, String sessionId, boolean initializePrivateKey);

	public DialogResult showCertsForAlias(List<CertificateWrapper> certificatesForAlias);

	public DialogResult showHTML(String title, String html);

	public DialogResult showAddAttachmentDialog(List<AttachmentCacheEntryWrapper> inputList, int existingFileCount,
			long existingFileSize, String sessionID);

	/**
	 * The DialogFactory implementation returns null when the user cancels the chooser.
	 */
	public File showKeystoreDialog(String title) throws InterruptedException, ExecutionException;

	public File getPathToSaveFromDialog(String key, String title, String fileName);

	public List<File> getPathToSelectFromDialog(String title, List<FileChooser.ExtensionFilter> filter);

	/**opens a modal dialog
	 * @param title the title of the dialog 
	 * @return the selected File
	 */
	public File selectOneFile(String title);
	
	/**
	 * Shows the given certificate together with the user id.
	 */
	public DialogResult showUserKeyStoreDialog(String userId, X509Certificate cert);

}

/*
 * Implements IDialogFactory as a lazily created singleton that builds a new dialog object for
 * every request, shows it, and returns either its DialogResult, a chosen file, or the dialog
 * itself. The alert and confirmation methods first log the body or key message at warn level, so
 * every warning shown to the user also reaches the log. Upload and sign-progress dialogs are
 * returned after being shown so callers keep a handle on them. File selection goes through
 * FileChooserDialog or a JavaFX FileChooser owned by the primary stage taken from
 * BeaToolkitContext.
 */
package de.drariren.bea.beaToolkit.ui;

import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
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

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogFactory implements IDialogFactory{

	private static final Logger LOG = LogManager.getLogger(DialogFactory.class);

	/**
	 * Shared instance, set only inside getInstance; typed as the interface so callers depend on
	 * IDialogFactory rather than this class.
	 */
	private static IDialogFactory instance;
	
	/**
	 * Pixel height added per listed entry when popInvalidAttachmentNameAlert sizes its alert.
	 */
	public static final int ENTRY_DISPLAY_SIZE = 18;
	
	/**
	 * Height used once the entry count is above MAX_ENTRIES_COUNT.
	 */
	public static final int ALERT_CONTENT_MAX_SIZE = 410;
	
	public static final int ALERT_CONTENT_INITIAL_SIZE = 310;
	
	public static final int MAX_ENTRIES_COUNT = 5;
	
	/**
	 * Synchronized so that two threads calling this for the first time cannot each create their
	 * own factory.
	 */
	public static synchronized IDialogFactory getInstance()
	{
		if (instance == null)
		{
			instance = new DialogFactory();
		}
		return instance;
	}
	
	
	
	@Override
	public DialogResult popConfirmationAlertOkCancel(ConfirmKey key, Alert.AlertType alertType)
	{
		LOG.warn(key.getMessage());
		// The boolean passed here is false and true in the YesNo methods; that flag is the only
		// difference between the OK/Cancel and Yes/No confirmation dialogs.
		ConfirmDialog dialog = new ConfirmDialog(key, alertType, false);
		return dialog.showDialog();
	}

	@Override
	public DialogResult popConfirmationAlertOkCancel(String title, String body, Alert.AlertType alertType)
	{
		LOG.warn(body);
		ConfirmDialog dialog = new ConfirmDialog(title, body, alertType, false);
		return dialog.showDialog();
	}

	@Override
	public DialogResult popConfirmationAlertYesNo(String title, String body, Alert.AlertType alertType)
	{
		LOG.warn(body);
		ConfirmDialog dialog = new ConfirmDialog(title, body, alertType, true);
		return dialog.showDialog();
	}

	@Override
	public DialogResult popConfirmationAlertYesNo(ConfirmKey key, Alert.AlertType alertType)
	{
		LOG.warn(key.getMessage());
		ConfirmDialog dialog = new ConfirmDialog(key, alertType, true);
		return dialog.showDialog();
	}

	@Override
	public DialogResult showPinDialog(PINDilaogContext callContext, CertificateWrapper... certificates)
	{
		// Only SAVE_SOFT_TOKEN gets SetPINDialog; every other context goes to PINDialog, and
		// calling with no certificates passes an empty list.
		if (callContext == PINDilaogContext.SAVE_SOFT_TOKEN)
		{
			SetPINDialog dialog = new SetPINDialog(callContext, Arrays.asList(certificates));
			return dialog.showDialog();
		}
		PINDialog dialog = new PINDialog(callContext, Arrays.asList(certificates));
		return dialog.showDialog();
	}
	
	
	@Override
	public DialogResult popAlert(String title, String body, Alert.AlertType alertType)
	{
		LOG.warn(body);
		WarningDialog dialog = new WarningDialog(title, body, alertType);
		return dialog.showDialog();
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
		// The last argument is the only difference from showDialogWithOkButton, which passes "ok"
		// instead of "cancel".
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
	public DialogResult popInvalidAttachmentNameAlert(String title, String body, int entriesSize) {
		LOG.warn(body);
		WarningDialog dialog = new WarningDialog(title, body, Alert.AlertType.ERROR);

		//if there are more entries then MAX_ENTRIES_COUNT
		//resize with default max size
		//otherwise calculate the size with given entriesCount
		double height = entriesSize > MAX_ENTRIES_COUNT ? ALERT_CONTENT_MAX_SIZE :
				ALERT_CONTENT_INITIAL_SIZE + (entriesSize * ENTRY_DISPLAY_SIZE);

		// Worked example: 3 entries give 310 + 3 * 18 = 364 and 5 entries give 400, while 6 or
		// more are capped at 410.
		dialog.setHeight(height);
		return dialog.showDialog();
	}

	@Override
	public DialogResult popAlert(WarningKey key, Alert.AlertType alertType)
	{
		LOG.warn(key.getMessage());
		WarningDialog dialog = new WarningDialog(key, alertType);
		return dialog.showDialog();
	}

	@Override
	public UploadDialog showUploadDialog()
	{
		UploadDialog dialog = new UploadDialog();
		// The result of showDialog is discarded; the dialog object itself is returned so the
		// caller can keep working with it after it is shown.
		dialog.showDialog();
		return dialog;
	}



	@Override
	public SignProgressDialog showSignProgressDialog(boolean forMessage, boolean addProgressIndicator)
	{
		SignProgressDialog dialog = new SignProgressDialog(forMessage, addProgressIndicator);
		// Returned instead of a result, as with the upload dialog, so the caller keeps a reference
		// to the progress dialog.
		dialog.showDialog();
		return dialog;
	}



	@Override
	public DialogResult showCryptoSelectionDialog(CalledFromActionEnum calledFrom, String sessionId,
			boolean initializePrivateKey, boolean isCalledByClientSecurity)
	{
		// The constructor takes initializePrivateKey before sessionId, the reverse of this
		// method's parameter order, so keep the two in step when editing either signature.
		CertificateCacheDialog dialog = new CertificateCacheDialog(calledFrom, initializePrivateKey, sessionId,
				isCalledByClientSecurity);
		return dialog.showDialog();
	}

	@Override
	public DialogResult showCertsForAlias(List<CertificateWrapper> certificatesForAlias)
	{
		CertificatesDialog dialog = new CertificatesDialog(certificatesForAlias);
		return dialog.showDialog();
	}

	@Override
	public DialogResult showHTML(String title, String html)
	{
		ShowHTMLDialog dialog = new ShowHTMLDialog(title, html);
		return dialog.showDialog();
	}

	@Override
	public File showKeystoreDialog(String title)
	{
		FileChooser fileChooser = new FileChooser();
		// The key store filter list supplies both the key store and certificate extensions.
		fileChooser.getExtensionFilters().addAll(FileExtensionFilter.getKeyStoreFilter());
		fileChooser.setTitle(title);
		// Parented to the primary stage; JavaFX returns null when the user closes the chooser
		// without picking a file.
		return fileChooser
				.showOpenDialog(BeaToolkitContext.getInstance().getPrimaryStage());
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
		// Shares the "select" key with the multi-select method but passes a fixed file name
		// instead of extension filters.
		FileChooserDialog dialog = new FileChooserDialog("select", title, "xjustiz_nachricht.xml");
		return dialog.showOpenDialog();
	}
	
	@Override
	public File getPathToSaveFromDialog(String key, String title, String fileName)
	{
		FileChooserDialog dialog = new FileChooserDialog(key, title, fileName);
		return dialog.showSaveDialog();
	}

	@Override
	public DialogResult showKillInstanceDialog(int port)
	{
		KillInstanceDialog dialog = new KillInstanceDialog(port);
		return dialog.showDialog();
	}

	@Override
	public DialogResult showUserKeyStoreDialog(String userId, X509Certificate cert)
	{
		UserKeyStoreDialog dialog = new UserKeyStoreDialog(userId, cert);
		return dialog.showDialog();
	}

}

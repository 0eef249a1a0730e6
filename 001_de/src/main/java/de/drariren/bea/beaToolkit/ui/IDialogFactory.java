package de.drariren.bea.beaToolkit.ui;

import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.ui.dialog.SignProgressDialog;
import de.drariren.bea.beaToolkit.ui.dialog.UploadDialog;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Callers obtain this through DialogFactory.getInstance(), so each dialog can be replaced behind
 * this interface.
 */
public interface IDialogFactory {


    /**
     * shows a confirmation dialog with two choices. {@link ButtonType#OK} and {@link ButtonType#CANCEL}
     *
     * @param key will be used to develop the content of the dialog
     * @param alertType the alertType of the dialog
     * @return the clicked Button
     */
    public DialogResult popConfirmationAlertOkCancel(ConfirmKey key, Alert.AlertType alertType);

    /**
     * shows a confirmation dialog with two choices. {@link ButtonType#OK} and {@link ButtonType#CANCEL}
     *
     * @param title the title of the dialog
     * @param body the body of the dialog
     * @param alertType the alertType of the dialog
     * @return the clicked Button
     */
    public DialogResult popConfirmationAlertOkCancel(String title, String body, Alert.AlertType alertType);

    /**
     * shows a confirmation dialog with two choices. {@link ButtonType#YES} and {@link ButtonType#NO}
     *
     * @param title the title of the dialog
     * @param body the body of the dialog
     * @param alertType the alertType of the dialog
     * @return the clicked Button
     */
    public DialogResult popConfirmationAlertYesNo(String title, String body, Alert.AlertType alertType);

    /**
     * shows a confirmation dialog with two choices. {@link ButtonType#YES} and {@link ButtonType#NO}
     *
     * @param key will be used to develop the content of the dialog
     * @param alertType the alertType of the dialog
     * @return the clicked Button
     */
    public DialogResult popConfirmationAlertYesNo(ConfirmKey key, Alert.AlertType alertType);
    
    /**shows a modal dialog 
     * @param callContext distinguishes which dialog will opened
     * @param certificates a list of {@link Certificate} to show
     * @return
     */
    public DialogResult showPinDialog(PINDilaogContext callContext, CertificateWrapper... certificates);

  
    /**shows a modal warning dialog with type alertType.
     * @param title the title of the dialog 
     * @param body the body of the dialog 
     * @param alertType the {@link AlertType} of the Dialog
     * @return
     */
    public DialogResult popAlert(String title, String body, Alert.AlertType alertType);

    /** shows a modal warning dialog with type alertType.
     * @param key will be used to develop the content of the dialog
     * @param alertType the {@link AlertType} of the dialog
     * @return
     */
    public DialogResult popAlert(WarningKey key, Alert.AlertType alertType);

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

    /**opens a modal dialog which is used to upload a certain {@link Message} to the back-end system
     * @return an instance of the {@link UploadDialog}
     */
    public UploadDialog showUploadDialog();
    
    /**opens a non-modal dialog to show the progress of a certain action
     * @param forMessage for which context the method is called
     * @param addProgressIndicator if a infinite progress bar will be attached to the dialog
     * @return a instance of {@link SignProgressDialog}
     */
    SignProgressDialog showSignProgressDialog(boolean forMessage, boolean addProgressIndicator);

    /**opens a modal dialog which shows all saved {@link PrivateKeyType#SOFT} {@link PrivateKey}
     * @return {@link DialogResult}
     */
    public DialogResult showCryptoSelectionDialog(CalledFromActionEnum calledFrom, String serviceId, boolean initializePrivateKey, boolean isCalledByClientSecurity);

    /**opens a modal dialog which shows all {@link Certificate} of a {@link PrivateKey}
     * @param certificatesForAlias the certificates which will be displayed
     * @return {@link DialogResult}
     */
    public DialogResult showCertsForAlias(List<CertificateWrapper> certificatesForAlias);

    /**
     * The html string is shown as markup under the given title.
     */
    public DialogResult showHTML(String title, String html);

    /**
     * Returns null when the user cancels the chooser. DialogFactory's implementation throws
     * neither of the declared checked exceptions.
     */
    public File showKeystoreDialog(String title)throws InterruptedException, ExecutionException ;

    /**
     * Returns null when no path is chosen, so callers must check the result. DialogFactory passes
     * the third argument on as the file name.
     */
    @Nullable
    @CheckForNull
    public File getPathToSaveFromDialog(String key, String title, String textFieldId);

    /**
     * The filter list is passed to the chooser unchanged. The result may hold several files.
     */
    public List<File> getPathToSelectFromDialog(String title, List<FileChooser.ExtensionFilter> filter);
    
    /**opens a modal dialog
     * @param title the title of the dialog 
     * @return the selected File
     */
    public File selectOneFile(String title);

    /**
     * The port identifies the running instance the dialog refers to.
     */
    public DialogResult showKillInstanceDialog(int port);
    
    /**
     * Shows the given certificate together with the user id.
     */
    public DialogResult showUserKeyStoreDialog(String userId, X509Certificate cert);
}

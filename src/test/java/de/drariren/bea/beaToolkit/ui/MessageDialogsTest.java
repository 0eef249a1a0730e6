/*
 * Each test opens one dialog through the shared factory on a separate caller thread, finds its
 * window by exact title, checks its texts and images, fires a button and then reads the
 * DialogResult the blocked call returned. The order is always open, window, then click, because
 * window polls until the dialog is showing and click returns before the dialog has closed. The
 * 20-second wait in result is therefore what actually waits for the caller thread to finish. The
 * certificate built once before all tests is shared by the certificate tests.
 */
package de.drariren.bea.beaToolkit.ui;

import static de.drariren.bea.beaToolkit.ui.FxDriver.all;
import static de.drariren.bea.beaToolkit.ui.FxDriver.click;
import static de.drariren.bea.beaToolkit.ui.FxDriver.closed;
import static de.drariren.bea.beaToolkit.ui.FxDriver.fx;
import static de.drariren.bea.beaToolkit.ui.FxDriver.open;
import static de.drariren.bea.beaToolkit.ui.FxDriver.result;
import static de.drariren.bea.beaToolkit.ui.FxDriver.shows;
import static de.drariren.bea.beaToolkit.ui.FxDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ComboBox;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.ui.dialog.KillInstanceDialog.KillActionEnum;
import de.drariren.bea.beaToolkit.ui.dialog.SignProgressDialog;
import de.drariren.bea.beaToolkit.ui.dialog.UploadDialog;
import de.drariren.bea.testsupport.TestToken;

/** Alerts, confirmations, one-button messages, certificate views, HTML report, progress and instance dialogs. */
class MessageDialogsTest
{
	/**
	 * One factory instance serves every test, so dialogs opened in different tests come from the
	 * same object.
	 */
	private static final IDialogFactory DIALOGS = DialogFactory.getInstance();

	/**
	 * Set once in token() and read by the certificate dialogs; tests that show no certificate
	 * ignore it.
	 */
	private static X509Certificate certificate;

	@BeforeAll
	static void token() throws Exception
	{
		// Only the generated X.509 certificate is kept; the token's key material is not needed by
		// these dialogs.
		certificate = TestToken.create("Anna Anwalt", "geheim").certificate;
	}

	@Test
	void alertShowsTheKeysTextsAndReturnsOk() throws Exception
	{
		// popAlert blocks until the alert closes, so it must run on the thread that open starts or
		// the test could never reach the window.
		CompletableFuture<DialogResult> dialog = open(() -> DIALOGS.popAlert(WarningKey.ERROR_WRONG_PIN, AlertType.ERROR));
		Stage stage = window("Falsche PIN");
		shows(stage, "Die eingegebene PIN ist falsch.");
		// The reason is read only after the click, since the future stays incomplete until the
		// caller thread returns.
		click(stage, "OK");

		assertEquals(DialogResult.Reason.CMD_OK, result(dialog).getReason());
	}

	@Test
	void confirmationsReturnTheAnswer() throws Exception
	{
		// Pressing "Ja" maps to CMD_OK, so a yes/no confirmation reports its answer through the
		// same reason as an OK button.
		CompletableFuture<DialogResult> yesNo = open(() -> DIALOGS.popConfirmationAlertYesNo(StartType.IN_NEW_THREAD,
				ConfirmKey.SIGN_ACTION_WRONG_PIN_MSG, AlertType.CONFIRMATION));
		Stage stage = window("Signieren");
		shows(stage, "Die PIN ist falsch. Erneut versuchen?", "Ja", "Nein");
		click(stage, "Ja");
		assertEquals(DialogResult.Reason.CMD_OK, result(yesNo).getReason());

		CompletableFuture<DialogResult> okCancel = open(() -> DIALOGS.popConfirmationAlertOkCancel(StartType.IN_NEW_THREAD, "Anhang",
				"Trotzdem senden?", AlertType.WARNING));
		stage = window("Anhang");
		// The OK button is checked as present but "Abbrechen" is pressed, proving the cancel
		// button maps to CMD_CANCEL.
		shows(stage, "Trotzdem senden?", "OK");
		click(stage, "Abbrechen");
		assertEquals(DialogResult.Reason.CMD_CANCEL, result(okCancel).getReason());
	}

	@Test
	void invalidAttachmentNameAlertGrowsWithTheListedNames() throws Exception
	{
		CompletableFuture<DialogResult> dialog = open(() -> DIALOGS.popInvalidAttachmentNameAlert("Ung\u00fcltige Namen",
				"a?.pdf\nb*.pdf\nc:.pdf", 3));
		Stage stage = window("Ung\u00fcltige Namen");
		shows(stage, "b*.pdf");
		// The expected height grows by 18 per listed name: with three names it is 310 + 3 * 18 =
		// 364. getHeight is read on the FX thread through fx.
		assertEquals(310 + 3 * 18, fx(stage::getHeight));
		click(stage, "OK");

		assertEquals(DialogResult.Reason.CMD_OK, result(dialog).getReason());
	}

	@Test
	void oneButtonMessagesCloseWithTheirButton() throws Exception
	{
		CompletableFuture<DialogResult> oldCard = open(DIALOGS::showDialogOldCardDetected);
		Stage stage = window("Alte Karte erkannt");
		// shows joins node texts with newlines, so each expected piece must occur inside the text
		// of a single label or text node.
		shows(stage, "Kartentausch", "Bestellung", ". Bis dahin kann die Karte weiter verwendet werden.");
		click(stage, "OK");
		assertEquals(DialogResult.Reason.CMD_OK, result(oldCard).getReason());

		// showDialogWithCancelButton returns nothing, so the lambda returns null and the future
		// completes with null once the dialog closes.
		CompletableFuture<Object> cancelOnly = open(() -> {
			DIALOGS.showDialogWithCancelButton("Hinweis", "Bitte warten", 400, 200);
			return null;
		});
		stage = window("Hinweis");
		shows(stage, "Bitte warten");
		// Only one Button may exist in the window, so the dialog offers cancel and nothing else.
		assertEquals(1, all(stage, javafx.scene.control.Button.class).size());
		click(stage, "Abbrechen");
		assertNull(result(cancelOnly));
	}

	@Test
	void certificatesAndUserKeyStoreShowTheCertificate() throws Exception
	{
		// The certificate is wrapped for signing use before being handed to the certificate list
		// dialog.
		CertificateWrapper wrapper = new CertificateWrapper(Certificate.forX509(certificate), CertificateWrapper.UsageType.SIGN_USAGE);
		CompletableFuture<DialogResult> certs = open(() -> DIALOGS.showCertsForAlias(List.of(wrapper)));
		Stage stage = window("Zertifikate");
		shows(stage, "Anna Anwalt", "Inhaber", "G\u00fcltig bis", "Signaturniveau");
		click(stage, "OK");
		assertEquals(DialogResult.Reason.CMD_OK, result(certs).getReason());

		CompletableFuture<DialogResult> userKeyStore = open(() -> DIALOGS.showUserKeyStoreDialog("user-4711", certificate));
		stage = window("Benutzerschl\u00fcssel");
		shows(stage, "user-4711", "Anna Anwalt", "Benutzer-ID:");
		click(stage, "Abbrechen");
		assertEquals(DialogResult.Reason.CMD_CANCEL, result(userKeyStore).getReason());
	}

	@Test
	void htmlReportShowsTheMarkup() throws Exception
	{
		CompletableFuture<DialogResult> dialog = open(() -> DIALOGS.showHTML("Pr\u00fcfprotokoll", "<html><body><p>Signatur g\u00fcltig</p></body></html>"));
		Stage stage = window("Pr\u00fcfprotokoll");
		// The WebView loads its markup asynchronously, so the loop polls up to 100 times, 100 ms
		// apart, until the document exists and its text holds the paragraph.
		WebView view = all(stage, WebView.class).get(0);
		String text = "";
		for (int i = 0; i < 100 && !text.contains("Signatur g\u00fcltig"); i++)
		{
			Thread.sleep(100);
			text = fx(() -> view.getEngine().getDocument() == null ? "" : view.getEngine().getDocument().getDocumentElement().getTextContent());
		}
		// trim drops whitespace that the document's text content may contain around the paragraph.
		assertEquals("Signatur g\u00fcltig", text.trim());
		click(stage, "OK");

		assertEquals(DialogResult.Reason.CMD_OK, result(dialog).getReason());
	}

	@Test
	void killInstanceDialogReturnsTheChosenAction() throws Exception
	{
		CompletableFuture<DialogResult> dialog = open(() -> DIALOGS.showKillInstanceDialog(4711));
		Stage stage = window("Anwendung l\u00e4uft bereits");
		shows(stage, "Auf Port 4711 l\u00e4uft bereits eine Instanz.");
		// Selecting index 1 on the FX thread is expected to yield KILL_YOURSELF, so the second
		// entry of the combo box is that action.
		ComboBox<?> actions = all(stage, ComboBox.class).get(0);
		fx(() -> {
			actions.getSelectionModel().select(1);
			return null;
		});
		click(stage, "OK");

		assertEquals(DialogResult.Reason.CMD_OK, result(dialog).getReason());
		// A completed future returns the same DialogResult on every get, so result can be called
		// twice.
		assertEquals(KillActionEnum.KILL_YOURSELF, result(dialog).getResult());
	}

	@Test
	void progressDialogsShowUpdateAndClose() throws Exception
	{
		// showUploadDialog returns the dialog object instead of blocking, so the future completes
		// while the window is still showing.
		UploadDialog upload = result(open(DIALOGS::showUploadDialog));
		Stage uploadWindow = window("Hochladen");
		shows(uploadWindow, "Die Nachricht wird hochgeladen.");
		// The test sets the progress bar and hides the window itself, on the FX thread, since
		// nothing closes this dialog for it.
		fx(() -> {
			upload.getPbUpload().setProgress(1);
			uploadWindow.hide();
			return null;
		});

		SignProgressDialog sign = result(open(() -> DIALOGS.showSignProgressDialog(false)));
		Stage stage = window("Anhang signieren");
		// updateText and setProgress are called from the test thread; the loop then waits up to 50
		// times 100 ms for the new text to appear before shows checks it.
		sign.updateText("brief.pdf", SignProgressDialog.Step.SIGN_ATTACHMENT);
		sign.setProgress(0.5);
		for (int i = 0; i < 50 && !FxDriver.texts(stage).contains("Signiere Anhang brief.pdf"); i++)
		{
			Thread.sleep(100);
		}
		shows(stage, "Bitte warten", "Signiere Anhang brief.pdf");
		// closeDialog is the only close here, and closed polls for up to 100 times 100 ms until
		// the stage no longer shows.
		sign.closeDialog();
		closed(stage);
	}
}

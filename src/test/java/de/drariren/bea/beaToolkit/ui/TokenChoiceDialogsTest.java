/*
 * Builds a card token with a separate decryption key and a software token, and installs a test
 * communicator that knows both certificates before any dialog opens. Each test opens a selection
 * dialog on a caller thread, selects the table row whose label contains an owner's name, and
 * checks the LocalCryptoInformation returned. isCard holds the shared check for the card case: OK
 * reason, smartcard flag, and the card certificate behind the sign alias. The communicator is set
 * on the KSWToolkit singleton, so every test in the class sees the same two tokens.
 */
package de.drariren.bea.beaToolkit.ui;

import static de.drariren.bea.beaToolkit.ui.FxDriver.choose;
import static de.drariren.bea.beaToolkit.ui.FxDriver.click;
import static de.drariren.bea.beaToolkit.ui.FxDriver.closed;
import static de.drariren.bea.beaToolkit.ui.FxDriver.open;
import static de.drariren.bea.beaToolkit.ui.FxDriver.result;
import static de.drariren.bea.beaToolkit.ui.FxDriver.shows;
import static de.drariren.bea.beaToolkit.ui.FxDriver.type;
import static de.drariren.bea.beaToolkit.ui.FxDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.certificateCache.CertificateCache;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.worker.SoftkeyWorker;
import de.drariren.bea.beaToolkit.ui.dialog.SignChallengeDialog;
import de.drariren.bea.beaToolkit.ui.dialog.SignDialog;
import de.drariren.bea.kswtoolkit.KSWToolkit;
import de.drariren.bea.testsupport.TestCommunicator;
import de.drariren.bea.testsupport.TestToken;

/**
 * Choosing a token: the crypto selection from the certificate cache (the card the card listener reports and the
 * software tokens the user added), the sign-certificate choice and the sign-challenge choice.
 */
class TokenChoiceDialogsTest
{
	private static TestToken card;

	private static TestToken soft;

	@BeforeAll
	static void start() throws Exception
	{
		// The card token is created with a separate crypto key; its alias with "-crypt" appended
		// is what the sign dialog test expects as crypto alias.
		card = TestToken.createWithCryptoKey("Karl Karte", "123456").asCard();
		soft = TestToken.create("Sofia Soft", "geheim");
		// Each certificate is registered together with a second string, and the dialogs list both
		// tokens from this one communicator.
		KSWToolkit.getInstance().setCommunicator(new TestCommunicator().withToken(card.certificate, "Karte")
				.withToken(soft.certificate, "Software"));
	}

	private static void isCard(DialogResult result) throws Exception
	{
		assertEquals(DialogResult.Reason.CMD_OK, result.getReason());
		LocalCryptoInformation crypto = (LocalCryptoInformation) result.getResult();
		assertTrue(crypto.isSmartcard());
		// The sign alias is looked up in the key store of the returned worker, so the check covers
		// both the chosen token and the alias it reports.
		assertEquals(card.certificate, crypto.getCipherWorker().getKeyStore().getCertificate(crypto.getSignAlias()));
	}

	@Test
	void cryptoSelectionReturnsTheCard() throws Exception
	{
		CompletableFuture<DialogResult> dialog = open(() -> DialogFactory.getInstance().showCryptoSelectionDialog(
				CalledFromActionEnum.LOGIN_USER, "session-1", true));
		Stage stage = window("Anmelden");
		shows(stage, "Bitte das Zertifikat f\u00fcr die Anmeldung ausw\u00e4hlen.", "Softwarezertifikat hinzuf\u00fcgen");
		// choose polls up to 100 times, 100 ms apart, because the dialog fills its table after it
		// shows.
		choose(stage, "Karl Karte");
		click(stage, "OK");

		isCard(result(dialog));
		assertNotNull(((LocalCryptoInformation) result(dialog).getResult()).getCryptoAlias());
	}

	@Test
	void softTokenAddedByTheUserIsChosenWithItsPin() throws Exception
	{
		// what the dialog's "add" button does once the user picked the key store file and gave its PIN
		SoftkeyWorker worker = new SoftkeyWorker();
		worker.initWithFile(soft.file.toPath());
		worker.setPassword(soft.password);
		worker.loadKeystore();
		// Adding the worker opens a set-PIN dialog; cancelling it and waiting on the result
		// ensures the first call is finished before the second one starts.
		CompletableFuture<Object> cancelled = open(() -> {
			new CertificateCache().addWorkerToCache(worker);
			return null;
		});
		click(window("PIN festlegen"), "Abbrechen");
		result(cancelled);
		CompletableFuture<Object> added = open(() -> {
			new CertificateCache().addWorkerToCache(worker);
			return null;
		});
		// The second addition is completed with a new PIN typed twice identically, so the repeat
		// check passes.
		Stage setPin = window("PIN festlegen");
		type(setPin, 0, "neu-5678");
		type(setPin, 1, "neu-5678");
		click(setPin, "OK");
		result(added);

		CompletableFuture<DialogResult> dialog = open(() -> DialogFactory.getInstance().showCryptoSelectionDialog(
				CalledFromActionEnum.LOGIN_USER, "session-1", true));
		Stage stage = window("Anmelden");
		choose(stage, "Sofia Soft");
		click(stage, "OK");

		// Entering the key store file's original password is rejected with the wrong-PIN alert,
		// and the PIN prompt then shows again for the same owner.
		Stage pin = window("PIN-Eingabe");
		type(pin, 0, "geheim");
		click(pin, "OK");
		Stage wrongPin = window("Falsche PIN");
		click(wrongPin, "OK");
		closed(wrongPin);
		pin = window("PIN-Eingabe");
		shows(pin, "Sofia Soft");
		// Only the PIN set while adding the token is accepted, and the last assertion shows it
		// unlocks the key under the crypto alias.
		type(pin, 0, "neu-5678");
		click(pin, "OK");

		assertEquals(DialogResult.Reason.CMD_OK, result(dialog).getReason());
		LocalCryptoInformation crypto = (LocalCryptoInformation) result(dialog).getResult();
		assertFalse(crypto.isSmartcard());
		assertEquals(soft.certificate, crypto.getCipherWorker().getKeyStore().getCertificate(crypto.getSignAlias()));
		assertNotNull(crypto.getCipherWorker().getKeyStore().getKey(crypto.getCryptoAlias(), "neu-5678".toCharArray()));
	}

	@Test
	void signDialogReturnsTheCardsSigningKey() throws Exception
	{
		// as SignAttachment opens it
		CompletableFuture<DialogResult> dialog = open(() -> new SignDialog(CalledFromActionEnum.SIGN_MESSAGE).showDialog());
		// The window title is checked as "Signieren", and the dialog offers a button to show the
		// certificate.
		Stage stage = window("Signieren");
		shows(stage, "Bitte das Zertifikat f\u00fcr die Signatur ausw\u00e4hlen.", "Zertifikat anzeigen");
		choose(stage, "Karl Karte");
		click(stage, "OK");

		isCard(result(dialog));
		// the card's decryption key, not the signing key again
		assertEquals(card.alias + "-crypt", ((LocalCryptoInformation) result(dialog).getResult()).getCryptoAlias());
	}

	@Test
	void signChallengeDialogReturnsTheCardAndCancelReturnsCancel() throws Exception
	{
		// This dialog shows a window titled "Anmelden", like the crypto selection, and returns the
		// card in the same form checked by isCard.
		CompletableFuture<DialogResult> dialog = open(() -> new SignChallengeDialog(CalledFromActionEnum.LOGIN_USER).showDialog());
		Stage stage = window("Anmelden");
		choose(stage, "Karl Karte");
		click(stage, "OK");
		isCard(result(dialog));

		// A second dialog of the same kind is cancelled; its reason must be CMD_CANCEL.
		CompletableFuture<DialogResult> cancelled = open(() -> new SignChallengeDialog(CalledFromActionEnum.LOGIN_USER).showDialog());
		click(window("Anmelden"), "Abbrechen");
		assertEquals(DialogResult.Reason.CMD_CANCEL, result(cancelled).getReason());
	}
}

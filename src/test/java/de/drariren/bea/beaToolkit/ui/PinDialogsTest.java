/*
 * Opens DialogFactory.showPinDialog with different contexts for one wrapped test certificate and
 * drives the PIN entry. The opening contexts show a one-field window titled "PIN-Eingabe", while
 * the save context shows a two-field window titled "PIN festlegen" that checks the repeat against
 * the first entry. Each test opens the dialog on a caller thread, types into fields by index,
 * clicks, then reads the reason and the entered PIN from the DialogResult.
 */
package de.drariren.bea.beaToolkit.ui;

import static de.drariren.bea.beaToolkit.ui.FxDriver.button;
import static de.drariren.bea.beaToolkit.ui.FxDriver.click;
import static de.drariren.bea.beaToolkit.ui.FxDriver.closed;
import static de.drariren.bea.beaToolkit.ui.FxDriver.fx;
import static de.drariren.bea.beaToolkit.ui.FxDriver.open;
import static de.drariren.bea.beaToolkit.ui.FxDriver.result;
import static de.drariren.bea.beaToolkit.ui.FxDriver.shows;
import static de.drariren.bea.beaToolkit.ui.FxDriver.type;
import static de.drariren.bea.beaToolkit.ui.FxDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.testsupport.TestToken;

/** The PIN dialog and the set-PIN dialog, opened through DialogFactory.showPinDialog. */
class PinDialogsTest
{
	/**
	 * Built once before all tests and passed to every PIN dialog, so all of them show the same
	 * owner name.
	 */
	private static CertificateWrapper token;

	@BeforeAll
	static void token() throws Exception
	{
		// BOTH_USAGE marks the certificate for signing and decryption at once.
		token = new CertificateWrapper(Certificate.forX509(TestToken.create("Anna Anwalt", "geheim").certificate),
				CertificateWrapper.UsageType.BOTH_USAGE);
	}

	private static CompletableFuture<DialogResult> showPinDialog(PINDilaogContext context)
	{
		return open(() -> DialogFactory.getInstance().showPinDialog(context, token));
	}

	@Test
	void pinDialogReturnsTheEnteredPin() throws Exception
	{
		CompletableFuture<DialogResult> dialog = showPinDialog(PINDilaogContext.OPEN_SOFT_TOKEN);
		Stage stage = window("PIN-Eingabe");
		shows(stage, "Softwarezertifikat verwenden", "Bitte die PIN des Softwarezertifikats eingeben.", "Anna Anwalt", "PIN:");
		type(stage, 0, "1234");
		click(stage, "OK");

		assertEquals(DialogResult.Reason.CMD_OK, result(dialog).getReason());
		assertEquals("1234", result(dialog).getResult());
	}

	@Test
	void blankPinCannotBeConfirmedAndCancelReturnsCancel() throws Exception
	{
		CompletableFuture<DialogResult> dialog = showPinDialog(PINDilaogContext.OPEN_SOFTKEYSTORE);
		Stage stage = window("PIN-Eingabe");
		// type ends with a key-release event, so three spaces trigger the same check as typing and
		// must leave OK disabled.
		type(stage, 0, "   ");
		assertTrue(fx(button(stage, "OK")::isDisabled));
		click(stage, "Abbrechen");

		assertEquals(DialogResult.Reason.CMD_CANCEL, result(dialog).getReason());
	}

	@Test
	void setPinDialogRefusesADifferentRepeatThenReturnsThePin() throws Exception
	{
		CompletableFuture<DialogResult> dialog = showPinDialog(PINDilaogContext.SAVE_SOFT_TOKEN);
		Stage stage = window("PIN festlegen");
		shows(stage, "Softwarezertifikat speichern", "PIN wiederholen:", "Anna Anwalt");
		type(stage, 0, "1234");
		type(stage, 1, "4321");
		click(stage, "OK");

		// The mismatch opens a nested alert titled exactly "PIN"; window matches whole titles, so
		// it cannot pick the set-PIN window instead.
		Stage alert = window("PIN");
		shows(alert, "Die PINs stimmen nicht \u00fcberein.");
		click(alert, "OK");
		closed(alert);
		// After the alert closes, the set-PIN dialog must still be showing, so a mismatch does not
		// end it.
		assertTrue(fx(stage::isShowing));

		// Only the repeat field is retyped; the first field still holds "1234" from before.
		type(stage, 1, "1234");
		click(stage, "OK");
		assertEquals(DialogResult.Reason.CMD_OK, result(dialog).getReason());
		assertEquals("1234", result(dialog).getResult());
	}
}

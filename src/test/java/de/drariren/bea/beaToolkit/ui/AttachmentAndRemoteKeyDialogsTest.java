/*
 * Drives two dialogs through FxDriver's helpers: adding attachments against a backend
 * configuration with limits, and choosing a key from RemoteSigningServices. open runs the dialog
 * call and returns a CompletableFuture that result() waits on after a button is clicked. The first
 * case checks that a blocked extension is reported in its own window and dropped, and that the
 * counters add up the limits. The second checks that the chosen key's id comes back.
 */
package de.drariren.bea.beaToolkit.ui;

import static de.drariren.bea.beaToolkit.ui.FxDriver.all;
import static de.drariren.bea.beaToolkit.ui.FxDriver.click;
import static de.drariren.bea.beaToolkit.ui.FxDriver.closed;
import static de.drariren.bea.beaToolkit.ui.FxDriver.fx;
import static de.drariren.bea.beaToolkit.ui.FxDriver.open;
import static de.drariren.bea.beaToolkit.ui.FxDriver.result;
import static de.drariren.bea.beaToolkit.ui.FxDriver.shows;
import static de.drariren.bea.beaToolkit.ui.FxDriver.texts;
import static de.drariren.bea.beaToolkit.ui.FxDriver.type;
import static de.drariren.bea.beaToolkit.ui.FxDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.RemoteSigningBnotkDTO;
import de.dalrefen.remotesigning.RemoteSigningServices;
import de.drariren.bea.beaToolkit.cache.AttachmentCacheEntry;
import de.drariren.bea.beaToolkit.ui.dialog.SignRemoteDialog;
import de.drariren.bea.beaToolkit.util.FXPlatformExecutor;
import de.drariren.bea.beaToolkit.validator.SignatureValidationResult;
import de.drariren.bea.clientSecurity.ui.AttachmentCacheEntryWrapper;
import de.drariren.bea.kswtoolkit.KSWToolkit;
import de.drariren.bea.testsupport.TestCommunicator;
import de.drariren.bea.testsupport.TestToken;
import de.drariren.signer.toolbox.SignBnotkRemote;

/** Adding attachments to a message, and choosing a remote signing key. */
class AttachmentAndRemoteKeyDialogsTest
{
	private static AttachmentCacheEntryWrapper attachment(File folder, String name, int size) throws Exception
	{
		File file = new File(folder, name);
		// A file of that many zero bytes, wrapped with an empty validation result.
		Files.write(file.toPath(), new byte[size]);
		return new AttachmentCacheEntryWrapper(new AttachmentCacheEntry(file), new SignatureValidationResult());
	}

	@Test
	@SuppressWarnings("unchecked")
	void addAttachmentDialogDropsBlockedFilesAndReturnsTheEntries() throws Exception
	{
		TestCommunicator backend = new TestCommunicator();
		// The limits the dialog reads from the backend: "exe" blocked, at most 10 files and 1000
		// KB.
		backend.messageConfig.setAttachmentExtensionBlacklist(List.of("exe"));
		backend.messageConfig.setMaxAttachmentCount(10);
		backend.messageConfig.setMaxAttachmentSizeInKB(1000L);
		KSWToolkit.getInstance().setCommunicator(backend);
		File folder = Files.createTempDirectory("anhaenge").toFile();
		List<AttachmentCacheEntryWrapper> entries = new java.util.ArrayList<>(List.of(attachment(folder, "klage.pdf", 4096),
				attachment(folder, "werkzeug.exe", 10)));

		// Starts from 2 files and 100 KB; adding the 4096-byte klage.pdf gives the shown 2 + 1 = 3
		// files and 100 + 4 = 104 KB.
		CompletableFuture<DialogResult> dialog = open(() -> DialogFactory.getInstance().showAddAttachmentDialog(entries, 2, 100, "session-1"));
		// The notice about the blocked file opens first and has to be closed before the main
		// window is looked up.
		Stage blocked = window("Anhang nicht erlaubt");
		shows(blocked, "werkzeug.exe", "Nicht erlaubte Endungen: [exe]");
		click(blocked, "OK");
		closed(blocked);

		Stage stage = window("Anh\u00e4nge hinzuf\u00fcgen");
		shows(stage, "klage.pdf", "Dateien: 3 von max. 10", "Gr\u00f6\u00dfe (KB): 104 von max. 1000");
		// The blocked file has been dropped from the list.
		assertFalse(texts(stage).contains("werkzeug.exe"));
		type(stage, 0, "Klage vom Montag");
		ComboBox<AttachmentDTO.AttachmentTypeDTO> types = all(stage, ComboBox.class).get(0);
		ComboBox<?> signatureUsage = all(stage, ComboBox.class).get(1);
		// Controls are changed inside fx so the changes run on the JavaFX thread; null is only the
		// callable's return value.
		fx(() -> {
			types.setValue(AttachmentDTO.AttachmentTypeDTO.SCHRIFTSATZ);
			// "Neu signieren": a signature file will go with the file
			signatureUsage.getSelectionModel().select(1);
			return null;
		});
		// The signature file to be created counts as one more file, raising 3 to 4.
		shows(stage, "Dateien: 4 von max. 10");
		click(stage, "OK");

		assertEquals(DialogResult.Reason.CMD_OK, result(dialog).getReason());
		List<AttachmentCacheEntry> added = (List<AttachmentCacheEntry>) result(dialog).getResult();
		assertEquals(1, added.size());
		assertEquals("klage.pdf", added.get(0).getFileName());
		assertEquals("Klage vom Montag", added.get(0).getAlias());
		assertEquals(AttachmentDTO.AttachmentTypeDTO.SCHRIFTSATZ, added.get(0).getType());
		// Set by choosing index 1 in the second combo box.
		assertTrue(added.get(0).mustCreateSignature());
	}

	@Test
	void remoteKeyDialogReturnsTheChosenKey() throws Exception
	{
		// The services trust this client certificate; its PKCS#12 file is loaded below.
		TestToken client = TestToken.create("Remi Remote", "geheim");
		try (RemoteSigningServices services = RemoteSigningServices.start(client.certificate))
		{
			RemoteSigningBnotkDTO config = new RemoteSigningBnotkDTO();
			config.setEnabled(true);
			config.setIdPUrl(services.getIdPUrl());
			config.setKeyManagerUrl(services.getKeyManagerUrl());
			config.setSigningUrl(services.getSigningUrl());
			// The services' TLS certificate is passed as trusted so the client accepts their
			// connections.
			config.setTrustedCertificates(List.of(services.getTlsCertificate().getEncoded()));
			KeyStore keys = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
			try (FileInputStream in = new FileInputStream(client.file))
			{
				keys.load(in, client.password);
			}
			List<SignBnotkRemote> remoteKeys = SignBnotkRemote.create(config, keys);

			// A one-element array lets the lambda hand out the dialog; runAndWait returns only
			// after the constructor has run on the JavaFX thread, so dialog[0] is set in the next
			// line.
			SignRemoteDialog[] dialog = new SignRemoteDialog[1];
			FXPlatformExecutor.runAndWait(() -> dialog[0] = new SignRemoteDialog(remoteKeys));
			CompletableFuture<DialogResult> chosen = open(() -> dialog[0].showDialog(StartType.IN_NEW_THREAD));
			Stage stage = window("Fernsignatur-Schl\u00fcssel ausw\u00e4hlen");
			shows(stage, "Remi Remote - g\u00fcltig von ", "Bitte einen Schl\u00fcssel f\u00fcr die Signatur ausw\u00e4hlen.");
			click(stage, "OK");

			assertEquals(DialogResult.Reason.CMD_OK, result(chosen).getReason());
			// OK is clicked without changing the selection, so the preselected first key's id is
			// expected.
			assertEquals(remoteKeys.get(0).getSigner().getSigningKey().getKeyId(), result(chosen).getResult());
		}
	}
}

/*
 * Shows a fixed-size progress window with a header, a detail line, and a bar plus a round
 * indicator that always carry the same value. The window title is fixed when the dialog is built,
 * from the forMessage flag. Each public method queues its work with Platform.runLater, so the
 * controls are only changed on the JavaFX thread. Queued tasks run in the order the calls were
 * made, so show, text and progress updates, and close take effect in call order.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.IconPath;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.bea.beaToolkit.ui.style.CSProgressBar;

import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class SignProgressDialog extends AbstractDialog
{

	// Eigenschaften
	private static ResourceBundle resources = ResourceBundle.getBundle(SignProgressDialog.class.getName());

	// Komponenten
	private CSHeader lblHeader;
	private CSLabel lblDetails;
	private CSProgressBar pbUpload;
	private ProgressIndicator progressIndicator;

	// Der Titel des Dialogs
	private String title;

	public SignProgressDialog(boolean forMessage)
	{
		super(resources);
		title = resources.getString(forMessage ? "dialog.title.message" : "dialog.title.attachment");

		initCommands();

		BorderPane root = new BorderPane();
		root.setPadding(new Insets(10.0));

		scene = new Scene(root);
		scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{

			@Override
			public void handle(KeyEvent t)
			{
				if (t.getCode() == KeyCode.ESCAPE)
				{
					dialogCloseRequested();
				}
			}
		});

		root.setCenter(buildCenterPanel());
	}

	@Override
	protected String getTitle()
	{
		return title;
	}

	/**
	 * @return null - da die Präferenz nicht verwendet wird
	 */
	@Override
	protected Preferences getPreferences()
	{
		return null;
	}

	@Override
	protected double getWidth()
	{
		return 550;
	}

	@Override
	protected double getHeight()
	{
		return 200;
	}

	private BorderPane buildCenterPanel()
	{
		BorderPane result = new BorderPane();
		result.setPadding(new Insets(10.0));

		VBox vbox = new VBox();
		vbox.setPadding(new Insets(5.0));
		vbox.setSpacing(10);

		lblHeader = new CSHeader();
		lblHeader.setText(resources.getString("label.header"));
		vbox.getChildren().add(lblHeader);

		lblDetails = new CSLabel();
		lblDetails.setText(resources.getString("label.details"));
		vbox.getChildren().add(lblDetails);

		pbUpload = new CSProgressBar();
		// Starts at 0, so the round indicator is determinate and empty rather than spinning;
		// setProgress later gives it the same value as the bar.
		progressIndicator = new ProgressIndicator(0);
		HBox hb = new HBox();
		hb.setPadding(new Insets(5));
		hb.getChildren().addAll(new Node[]{pbUpload, progressIndicator});
		vbox.getChildren().add(hb);

		result.setCenter(vbox);

		ImageView imgHint = new ImageView();
		Image image = new Image(getClass().getResource(IconPath.INFO.toString()).toExternalForm());
		imgHint.setImage(image);
		result.setLeft(imgHint);

		return result;
	}

	public void showDialog()
	{
		// Blocks the calling thread until the queued show call has run on the JavaFX thread.
		// Calling this on the JavaFX thread itself would wait forever, because the queued task
		// cannot run while that thread is waiting.
		final CountDownLatch latch = new CountDownLatch(1);
		Platform.runLater(new Runnable()
		{

			@Override
			public void run()
			{
				showDialog(StageStyle.UTILITY, null, false, false);
				latch.countDown();
			}
		});
		try
		{
			latch.await();
		}
		catch (Exception ex)
		{
			LOG.error(ex.getMessage(), ex);
		}
	}

	public void closeDialog()
	{
		Platform.runLater(new Runnable()
		{

			@Override
			public void run()
			{
				// Goes through the window's normal close-request path instead of hiding it
				// directly. The scene must already belong to a window when this runs, otherwise
				// getWindow() returns null, so closeDialog has to follow showDialog.
				getScene().getWindow().fireEvent(new WindowEvent(getScene().getWindow(), WindowEvent.WINDOW_CLOSE_REQUEST));
			}
		});
	}

	public void updateText(final String id, final Step step)
	{
		Platform.runLater(new Runnable()
		{

			@Override
			public void run()
			{
				// A null id or step clears the line. Otherwise only the first #ID# in the step
				// text is replaced: a text "Step #ID#" with id "7" becomes "Step 7".
				lblDetails.setText(id == null || step == null ? "" : step.toString().replaceFirst("#ID#", id));
			}
		});
	}

	public void setProgress(final double value)
	{
		Platform.runLater(new Runnable()
		{

			@Override
			public void run()
			{
				// In JavaFX, 0 to 1 is the filled fraction and a negative value switches both
				// controls to indeterminate.
				progressIndicator.setProgress(value);
				pbUpload.setProgress(value);
			}
		});
	}

	public enum Step
	{
		/**
		 * Each constant reads its text from the dialog's bundle when the enum is first used, so a
		 * missing key makes that first use fail.
		 */
		LOAD("load"), DECRYPT("decrypt"), SIGN("sign"), SIGN_ATTACHMENT("sign.attachment"), ENCRYPT("encrypt"), SEARCH(
				"search"), STORE("store");

		private final String property;

		private Step(String _property)
		{
			property = resources.getString(_property);
		}

		@Override
		public String toString()
		{
			return this.property;
		}
	}

}

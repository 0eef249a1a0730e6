/*
 * Builds a fixed-size upload progress window with a header, a detail label and a progress bar. It
 * has no update methods of its own, unlike the signing dialog. The caller gets the bar and the
 * detail label through the getters and changes them itself. Once the window is shown, those
 * changes must happen on the JavaFX thread.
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
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

public class UploadDialog extends AbstractDialog
{

	// Eigenschaften
	private static ResourceBundle resources = ResourceBundle.getBundle(UploadDialog.class.getName());

	// Komponenten
	private CSHeader lblHeader;
	private CSLabel lblDetails;
	private CSProgressBar pbUpload;

	public UploadDialog()
	{
		super(resources);
		initCommands();

		BorderPane root = new BorderPane();
		root.setPadding(new Insets(10));

		scene = new Scene(root);

		// Escape hands the close to the base class's dialogCloseRequested, the same path the other
		// dialogs here use.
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
		result.setPadding(new Insets(10));

		VBox vbox = new VBox();
		vbox.setPadding(new Insets(5));
		vbox.setSpacing(10);

		lblHeader = new CSHeader();
		lblHeader.setText(resources.getString("label.header"));
		vbox.getChildren().add(lblHeader);

		lblDetails = new CSLabel();
		lblDetails.setText(resources.getString("label.details"));
		vbox.getChildren().add(lblDetails);

		pbUpload = new CSProgressBar();
		vbox.getChildren().add(pbUpload);

		result.setCenter(vbox);

		ImageView imgHint = new ImageView();
		Image image = new Image(getClass().getResourceAsStream(IconPath.INFO.toString()));
		imgHint.setImage(image);
		result.setLeft(imgHint);

		return result;
	}

	public void showDialog()
	{
		// Waits only until the queued show call has returned on the JavaFX thread. Calling it on
		// that thread would wait forever, because the task could never run.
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

	/**
	 * Returns the live control held in the field, so calling setProgress on it changes the visible
	 * bar directly.
	 */
	public ProgressBar getPbUpload()
	{
		return pbUpload;
	}

	/**
	 * Like the bar getter, this hands out the live label, on which the caller sets the detail
	 * text.
	 */
	public Label getLblDetails()
	{
		return lblDetails;
	}

}

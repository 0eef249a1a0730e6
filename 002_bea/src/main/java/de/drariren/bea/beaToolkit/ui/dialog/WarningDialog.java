/*
 * Shows a message window with a title, a text, an icon chosen by the alert type and a single OK
 * button, and returns the DialogResult. The texts come either straight from the caller or from a
 * WarningKey. The constructor builds the panels first and only then fills the header, the detail
 * label and the icon, because those controls are created inside buildCenterPanel. showDialog works
 * from any thread: on the JavaFX thread it shows directly, elsewhere it queues the show and waits.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.IconPath;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

public class WarningDialog extends AbstractDialog
{

	// Eigenschaften
	private static ResourceBundle resources = ResourceBundle.getBundle(WarningDialog.class.getName());

	// Komponenten
	private CSHeader lblHeader;
	private CSLabel lblDetails;
	private ImageView imgHint;

	// Der Titel des Dialogs
	private String title;

	public WarningDialog(WarningKey key, Alert.AlertType alertType)
	{
		// Takes the title and message from the key and delegates to the main constructor.
		this(key.getTitle(), key.getMessage(), alertType);
	}

	public WarningDialog(String title, String msg, Alert.AlertType alertType)
	{
		super(resources);

		this.title = title;

		initCommands();

		BorderPane root = new BorderPane();
		root.setPadding(new Insets(10));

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

		root.setBottom(buildControlPanel());
		root.setCenter(buildCenterPanel());

		// These three steps need the controls that buildCenterPanel just created; moving them
		// above it would end in a NullPointerException.
		lblHeader.setText(title);
		lblDetails.setText(msg);
		switchImage(alertType);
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
		return 500;
	}

	@Override
	protected double getHeight()
	{
		return 275;
	}

	@Override
	protected void initCommands()
	{
		cmdOK = createButton("ok");
		super.initCommands();
	}

	private BorderPane buildControlPanel()
	{
		BorderPane pane = new BorderPane();

		FlowPane center = new FlowPane(15, 15);

		center.setAlignment(Pos.CENTER);
		center.getChildren().add(cmdOK);

		pane.setCenter(center);

		return pane;
	}

	private BorderPane buildCenterPanel()
	{
		BorderPane result = new BorderPane();
		result.setPadding(new Insets(10));

		VBox vbox = new VBox();
		vbox.setPadding(new Insets(5));
		vbox.setSpacing(10);

		lblHeader = new CSHeader();
		vbox.getChildren().add(lblHeader);

		lblDetails = new CSLabel();
		vbox.getChildren().add(lblDetails);

		result.setCenter(vbox);

		imgHint = new ImageView();
		BorderPane.setAlignment(imgHint, Pos.CENTER_LEFT);
		result.setLeft(imgHint);

		return result;
	}

	private void switchImage(Alert.AlertType alertType)
	{
		String imgName = IconPath.INFO.toString();
		// ERROR and WARNING get their own icons; every other type, such as INFORMATION,
		// CONFIRMATION or NONE, gets the info icon.
		switch (alertType)
		{
			case ERROR:
				imgName = IconPath.ERROR.toString();
				break;
			case WARNING:
				imgName = IconPath.WARNING.toString();
				break;
			default:
				imgName = IconPath.INFO.toString();
				break;
		}

		// The Image constructor reads the whole stream at once, so closing it at the end of the
		// try block does not lose the picture.
		try (InputStream in = getClass().getResourceAsStream(imgName))
		{
			Image image = new Image(in);
			imgHint.setImage(image);
		}
		catch (IOException ex)
		{
			LOG.error(ex.getMessage(), ex);
		}
	}

	public DialogResult showDialog(StartType startType)
	{
		// On the JavaFX thread the queued-task route would deadlock, since the latch would wait
		// for a task that this same thread has to run. The two-argument overload is called
		// directly instead.
		if (Platform.isFxApplicationThread())
		{
			super.showDialog(StageStyle.DECORATED, cmdOK);
		}
		else
		{
			final CountDownLatch latch = new CountDownLatch(1);
			Platform.runLater(new Runnable()
			{

				@Override
				public void run()
				{
					showDialog(StageStyle.DECORATED, cmdOK, true, true);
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
		// Both branches end here, so the result is read after the show call has returned.
		return getDialogResult();
	}

	@Override
	protected String getTitle()
	{
		return title;
	}

}

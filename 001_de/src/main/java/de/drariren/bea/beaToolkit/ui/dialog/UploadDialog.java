/*
 * Shows a fixed 550 by 200 utility window with a header, a detail line and a progress bar to
 * report an upload. The constructor builds all controls, and showDialog waits through
 * FXPlatformExecutor.runAndWait. updateMessage, updateProgress and close post their work with
 * Platform.runLater, so a background thread may drive the dialog. close needs the scene to sit in
 * a window, so it belongs after showDialog.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.IconPath;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.bea.beaToolkit.ui.style.CSProgressBar;
import de.drariren.bea.beaToolkit.util.FXPlatformExecutor;

import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class UploadDialog extends AbstractDialog
{

  /**
   * Holds the title and label texts, looked up by this class's name.
   */
  private static ResourceBundle resources = ResourceBundle.getBundle(UploadDialog.class.getName());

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
  protected Preferences getPreferences()
  {
    // No preferences, so the size comes only from the constant width and height below.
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
    vbox.setSpacing(10d);
    lblHeader = new CSHeader();
    lblHeader.setText(resources.getString("label.header"));
    vbox.getChildren().add(lblHeader);
    lblDetails = new CSLabel();
    lblDetails.setText(resources.getString("label.details"));
    vbox.getChildren().add(lblDetails);
    pbUpload = new CSProgressBar();
    // Kept in a field so updateProgress can change it later.
    vbox.getChildren().add(pbUpload);
    result.setCenter(vbox);

    ImageView imgHint = new ImageView();
    Image image = new Image(this.getClass().getResourceAsStream(IconPath.INFO.toString()));
    imgHint.setImage(image);
    result.setLeft(imgHint);
    return result;
  }

  public void showDialog()
  {
    FXPlatformExecutor.runAndWait(() -> {
      showDialog(StageStyle.UTILITY, null, false, false);
    });
  }

  public void close()
  {
    Platform.runLater(() -> {
      // Closes by firing a window close request, so close-request handlers run just as when the
      // user closes the window.
      getScene().getWindow().fireEvent(new WindowEvent(getScene().getWindow(), WindowEvent.WINDOW_CLOSE_REQUEST));
    });
  }

  public void updateMessage(String newMessage)
  {
    Platform.runLater(() -> {
      // The text is shown as given; a null clears the label.
      lblDetails.setText(newMessage);
    });
  }

  public void updateProgress(Double progress)
  {
    Platform.runLater(() -> {
      // The Double is unboxed when set runs, so a null progress fails on the FX thread rather than
      // in the caller.
      pbUpload.progressProperty().set(progress);
    });
  }

}

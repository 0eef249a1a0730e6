/*
 * Shows a fixed 550 by 200 utility window with a header, a detail line, a progress bar and, when
 * requested, a round progress indicator, used to report the steps of a signing run. The
 * constructor builds all controls, so updateText and setProgress can be called as soon as the
 * object exists. These two and closeDialog post their work with Platform.runLater, so any thread
 * may call them. showDialog waits through FXPlatformExecutor.runAndWait. closeDialog needs the
 * scene to sit in a window, so it belongs after showDialog.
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

  /**
   * Static so that Step's constructor can read it; the step texts are looked up once, when Step is
   * first used.
   */
  private static ResourceBundle resources = ResourceBundle.getBundle(
      SignProgressDialog.class.getName());

  private CSHeader lblHeader;

  private CSLabel lblDetails;

  private CSProgressBar pbUpload;

  /**
   * Read by buildCenterPanel, so the constructor stores it before building the panel.
   */
  private boolean addProgressIndicator;

  private ProgressIndicator progressIndicator;

  private String title;

  /**
   * Each constant holds a localized text instead of a key; updateText replaces the first "#ID#" in
   * that text with the given id.
   */
  public enum Step
  {
    LOAD("load"),
    DECRYPT("decrypt"),
    SIGN("sign"),
    SIGN_ATTACHMENT("sign.attachment"),
    ENCRYPT("encrypt"),
    SEARCH("search"),
    STORE("store");

    private final String property;

    Step(String property)
    {
      this.property = resources.getString(property);
    }

    @Override
    public String toString()
    {
      return property;
    }
  }

  public SignProgressDialog(boolean forMessage, boolean addProgressIndicator)
  {
    super(resources);
    // forMessage picks one of two title keys, one for a message and one for an attachment.
    title = resources.getString(forMessage ? "dialog.title.message" : "dialog.title.attachment");
    this.addProgressIndicator = addProgressIndicator;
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
  protected String getTitle()
  {
    return title;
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
    // Created even when it is not added to the layout, so setProgress can update it without a null
    // check.
    progressIndicator = new ProgressIndicator(0d);
    HBox hb = new HBox();
    hb.setPadding(new Insets(5));
    hb.getChildren().add(pbUpload);
    if (addProgressIndicator)
    {
      hb.getChildren().add(progressIndicator);
    }
    vbox.getChildren().add(hb);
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
      showDialog(StageStyle.UTILITY, null, false, true);
    });
  }

  public void closeDialog()
  {
    Platform.runLater(() -> {
      // Closes by firing a window close request, so close-request handlers run just as when the
      // user closes the window.
      getScene().getWindow().fireEvent(new WindowEvent(getScene().getWindow(), WindowEvent.WINDOW_CLOSE_REQUEST));
    });
  }

  public void updateText(String id, Step step)
  {
    Platform.runLater(() -> {
      // A null id or step clears the line. With a step text "Signing #ID#" and id "7", the label
      // reads "Signing 7".
      lblDetails.setText(id != null && step != null ? step.toString().replaceFirst("#ID#", id) : "");
    });
  }

  public void setProgress(double value)
  {
    Platform.runLater(() -> {
      // Both controls get the same value, so the bar and the optional indicator always show the
      // same progress.
      progressIndicator.setProgress(value);
      pbUpload.setProgress(value);
    });
  }

}

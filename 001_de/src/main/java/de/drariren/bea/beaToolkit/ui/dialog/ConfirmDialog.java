/*
 * Shows a confirmation window with a header, a detail text, an icon chosen from the alert type,
 * and two buttons captioned either ok/cancel or yes/no. The constructor's order matters:
 * initCommands creates the buttons before buildControlPanel places them, buildCenterPanel creates
 * the labels and image view before their texts and icon are set, and switchImage runs last.
 * showDialog hands the base class's showing logic to the JavaFX thread, blocks until it returns,
 * and then reads the result the base class recorded.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.ConfirmKey;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.IconPath;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.bea.beaToolkit.util.FXPlatformExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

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

/**
 * Dialog to confirm some actions.
 *
 * @see ConfirmKey
 *
 */
public class ConfirmDialog extends AbstractDialog {

  /** Resource bundle of this class */
  private static ResourceBundle resources = ResourceBundle.getBundle(ConfirmDialog.class.getName());

  /**
   * Created in buildCenterPanel, so it is null until that runs inside the constructor.
   */
  private CSHeader lblHeader;

  private CSLabel lblDetails;

  private ImageView imgHint;

  /**
   * Assigned first in the constructor and returned unchanged by getTitle.
   */
  private String title;

  // true => YES/NO-Dialog, false => OK/CANCEL
  private boolean showYesNo;

  /**
   * Public constructor. The caption of the OK-button is translated in &quot;ok&quot;. The caption of the CANCEL-button
   * is translated in &quot;cancel&quot;
   *
   * @param key supplies the title and the message of this dialog.
   */
  public ConfirmDialog(ConfirmKey key, Alert.AlertType alertType, boolean showYesNo) {
    // Takes title and message from the key; a null key fails here with a NullPointerException.
    this(key.getTitle(), key.getMessage(), alertType, showYesNo);
  }

  /**
   * Public constructor. The caption of the OK-button is translated in &quot;ok&quot;. The caption of the CANCEL-button
   * is translated in &quot;cancel&quot;
   *
   * @param title header and window title of this dialog
   * @param msg details shown below the header
   */
  public ConfirmDialog(String title, String msg, Alert.AlertType alertType, boolean showYesNo) {
    super(resources);
    this.title = title;
    this.showYesNo = showYesNo;
    // The buttons must exist before buildControlPanel adds them and before their captions are
    // replaced below.
    initCommands();
    BorderPane root = new BorderPane();
    root.setPadding(new Insets(10));
    scene = new Scene(root);
    // Escape closes the dialog through the same dialogCloseRequested path as other close requests.
    scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

      @Override
      public void handle(KeyEvent event) {
        if (event.getCode() == KeyCode.ESCAPE) {
          dialogCloseRequested();
        }
      }
    });
    root.setBottom(buildControlPanel());
    root.setCenter(buildCenterPanel());
    // Only the captions change for yes/no; the same cmdOK and cmdCancel buttons and their actions
    // stay in place.
    if (showYesNo) {
      cmdOK.setText(resources.getString("cmd.yes"));
      cmdCancel.setText(resources.getString("cmd.no"));
    }
    // The labels exist only after buildCenterPanel ran above, so the texts must be set after the
    // panels are built.
    lblHeader.setText(title);
    lblDetails.setText(msg);
    switchImage(alertType);
  }

  @Override
  protected Preferences getPreferences() {
    // Returns null, so this dialog supplies no preferences node to the base class.
    return null;
  }

  @Override
  @SuppressWarnings("java:S109")
  protected double getWidth() {
    // Fixed size of 550 by 250 for every confirm dialog.
    return 550;
  }

  @Override
  @SuppressWarnings("java:S109")
  protected double getHeight() {
    return 250;
  }

  private BorderPane buildControlPanel() {
    BorderPane pane = new BorderPane();
    // Buttons
    FlowPane center = new FlowPane(15, 15);
    center.setAlignment(Pos.CENTER);
    center.getChildren().add(cmdOK);
    center.getChildren().add(cmdCancel);
    pane.setCenter(center);
    return pane;
  }

  private BorderPane buildCenterPanel() {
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

  @Override
  protected String getTitle() {
    return title;
  }

  @Override
  protected void initCommands() {
    // Both buttons are assigned from the "ok" and "cancel" resource keys before the base
    // initCommands runs, so the base sees them already created.
    cmdOK = createButton("ok");
    cmdCancel = createButton("cancel");
    super.initCommands();
  }

  private void switchImage(Alert.AlertType alertType) {
    // A yes/no dialog always gets the question icon, whatever the alert type, and then alertType
    // may even be null because the switch is not reached. Otherwise ERROR maps to the error icon,
    // WARNING to the warning icon, and every other type to info; for example showYesNo false with
    // WARNING loads the warning icon.
    String imgName = IconPath.INFO.toString();
    if (showYesNo) {
      imgName = IconPath.QUESTION.toString();
    }
    else {
      switch (alertType) {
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
    }
    // The icon is loaded from the classpath relative to this class; an IOException, such as one
    // from closing the stream, is rethrown unchecked.
    try (InputStream in = getClass().getResourceAsStream(imgName)) {
      Image image = new Image(in);
      imgHint.setImage(image);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Show this dialog.
   *
   * @return DialogResult
   */
  public DialogResult showDialog() {
    // Runs on the JavaFX thread with cmdOK as the default button and blocks the caller until
    // showing ends, so the result read afterwards is final.
    FXPlatformExecutor.runAndWait(() -> {
      showDialog(StageStyle.DECORATED, cmdOK, true, true);
    });
    return getDialogResult();
  }

}

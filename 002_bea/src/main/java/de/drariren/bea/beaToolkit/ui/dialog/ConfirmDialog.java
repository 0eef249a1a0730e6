/*
 * Shows a confirmation window with a header, a message and an icon, built on AbstractDialog. The
 * constructor creates the OK and Cancel buttons first, then builds the scene with an Escape
 * handler, places both panels, and only then fills in the texts and the icon. When showYesNo is
 * set, the buttons are relabelled yes/no and the question icon is used. showDialog either shows
 * the dialog directly on the JavaFX thread or hands it to that thread and blocks the caller until
 * the display call has returned; after that it reads getDialogResult.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.ConfirmKey;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.IconPath;
import de.drariren.bea.beaToolkit.ui.StartType;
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

public class ConfirmDialog extends AbstractDialog
{

  /**
   * Loaded once per class from a bundle named after the fully qualified class name. It supplies
   * the cmd.yes and cmd.no labels and is passed to the base dialog.
   */
  private static ResourceBundle resources = ResourceBundle.getBundle(ConfirmDialog.class.getName());

  private CSHeader lblHeader;

  private CSLabel lblDetails;

  private ImageView imgHint;

  private String title;

  private boolean showYesNo;

  public ConfirmDialog(ConfirmKey key, Alert.AlertType alertType,
          boolean showYesNo)
  {
    this(key.getTitle(), key.getMessage(), alertType, showYesNo);
  }

  public ConfirmDialog(String title, String msg, Alert.AlertType alertType, boolean showYesNo)
  {
    super(resources);
    this.title = title;
    this.showYesNo = showYesNo;

    // Must run before buildControlPanel, because that method places cmdOK and cmdCancel, which are
    // created here.
    initCommands();

    BorderPane root = new BorderPane();
    root.setPadding(new Insets(10d));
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
    // buildCenterPanel creates lblHeader, lblDetails and imgHint, so the texts and the image can
    // only be set after this call.
    root.setCenter(buildCenterPanel());

    // Only the visible labels change; the buttons keep the OK and Cancel roles they were given in
    // initCommands.
    if (showYesNo)
    {
      cmdOK.setText(resources.getString("cmd.yes"));
      cmdCancel.setText(resources.getString("cmd.no"));

    }

    lblHeader.setText(title);
    lblDetails.setText(msg);
    switchImage(alertType);

  }

  @Override
  protected Preferences getPreferences()
  {
    // No preferences node is used, so the size stays fixed at 550 by 250 instead of being read
    // from stored values.
    return null;
  }

  @Override
  protected double getWidth()
  {
    return 550d;
  }

  @Override
  protected double getHeight()
  {
    return 250d;
  }

  private BorderPane buildControlPanel()
  {
    BorderPane pane = new BorderPane();

    FlowPane center = new FlowPane(15d, 15d);
    center.setAlignment(Pos.CENTER);
    center.getChildren().add(cmdOK);
    center.getChildren().add(cmdCancel);
    pane.setCenter(center);

    return pane;
  }

  private BorderPane buildCenterPanel()
  {
    BorderPane result = new BorderPane();
    result.setPadding(new Insets(10d));

    VBox vbox = new VBox();
    vbox.setPadding(new Insets(5d));
    vbox.setSpacing(10d);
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
  protected String getTitle()
  {
    return title;
  }

  @Override
  protected void initCommands()
  {

    cmdOK = createButton("ok");
    cmdCancel = createButton("cancel");

    // Runs after cmdOK and cmdCancel are assigned, so the base initialisation sees both buttons.
    super.initCommands();
  }

  private void switchImage(Alert.AlertType alertType)
  {
    String imgName = IconPath.INFO.toString();

    // showYesNo overrides alertType. For example, ERROR with showYesNo true still gets the
    // question icon. Without it, ERROR and WARNING get their own icons, and every other type falls
    // to INFO.
    if (showYesNo)
    {
      imgName = IconPath.QUESTION.toString();

    }
    else
    {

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

    }

    // Try-with-resources closes the stream after the image is loaded; an IOException raised while
    // closing is only logged.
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
    // The dialog must be built and shown on the JavaFX thread. Here it can be done directly. Any
    // other thread queues it with runLater and waits on a one-count latch until the runnable has
    // returned.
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
      catch (InterruptedException ex)
      {
        // Restores the interrupt flag. The method then still returns whatever result the dialog
        // holds at that moment.
        Thread.currentThread().interrupt();
        LOG.error(ex.getMessage(), ex);
      }
    }

    return getDialogResult();
  }
}

/*
 * Base for modal JavaFX dialogs. A subclass builds its scene and buttons, then calls showDialog,
 * which opens an application-modal stage owned by the toolkit's primary stage. The OK and Cancel
 * handlers set a reason on the shared DialogResult and hide the window. Closing the window instead
 * records CMD_CANCEL with a null result. The window size is stored under a per-class Preferences
 * node on close and again in getDialogResult, so subclasses can read it back in getWidth and
 * getHeight. Button texts, tooltips, images, the help page and the title come from the resource
 * bundle given to the constructor.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.style.CSButton;
import de.drariren.bea.beaToolkit.util.Messages;

import java.awt.Desktop;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.animation.PauseTransition;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractDialog
{

  /**
   * logger
   */
  protected static Logger LOG;

  /**
   * Logger under the name the newer dialogs use.
   */
  protected static Logger log;

  /**
   * Bundle for every key this class looks up: button texts, tooltips, images, the help page and
   * the dialog title.
   */
  private ResourceBundle resources;

  protected CSButton cmdOK;

  protected CSButton cmdCancel;

  protected CSButton cmdHelp;

  protected Scene scene;

  /**
   * the variable for the Java FX Stage
   */
  protected Stage stage;

  /**
   * Created per instance in the constructor; the command handlers and dialogCloseRequested set its
   * reason, and getDialogResult hands it back.
   */
  protected DialogResult dialogResult;

  /**
   * get the width of the dialog
   * @return  width
   */
  protected abstract double getWidth();

  /**
   * get the height of the dialog
   * @return  height
   */
  protected abstract double getHeight();


  
  protected AbstractDialog(ResourceBundle resources){
    this.LOG = LogManager.getLogger(getClass());
    log = LOG;
    this.dialogResult = new DialogResult();
    this.resources = resources;
  }
  

  /**
   * close the dialog
   */
  protected void dialogCloseRequested()
  {
    // Saves the current scene size under keys w and h so the next dialog of the same class can
    // open at this size; a failed write is only logged and the close still proceeds.
    Preferences prefs = getPreferences();
    if (prefs != null)
    {
      try
      {
        prefs.putDouble("w", scene.getWidth());
        prefs.putDouble("h", scene.getHeight());
        prefs.flush();
      }
      catch (Exception ex)
      {
        LOG.error("", ex);
      }
    }
    // Closing by the window button, or by Escape in subclasses that route it here, counts as a
    // cancel with no result.
    dialogResult.setResult(null);
    dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);
    hideDialog();
  }

  protected void showHelp()
  {
    String url = null;
    try
    {
      // The page key is optional; when it is missing, the base help address is opened on its own.
      url = this.resources.getString("button.help.page");
    }
    catch (Exception ex)
    {
      LOG.debug(ex.getMessage());
    }
    try
    {
      // The system property is the base address and the bundle value a page appended to it; any
      // failure to build the URL or open the browser is only logged.
      url = System.getProperty("beaServerHelpUrl") + (url == null ? "" : url);
      LOG.info("show " + url);
      Desktop.getDesktop().browse(new URL(url).toURI());
    }
    catch (Exception e)
    {
      LOG.error(e.getMessage());
    }
  }

  protected void showHelp(String url)
  {
    if (url == null)
    {
      LOG.info("help uri is null -> return");
      return;
    }
    try
    {
      // Same base-plus-page scheme as showHelp(), but the page comes from the caller.
      url = System.getProperty("beaServerHelpUrl") + url;
      LOG.info("show " + url);
      Desktop.getDesktop().browse(new URL(url).toURI());
    }
    catch (Exception e)
    {
      LOG.error(e.getMessage());
    }
  }

  protected Preferences getPreferences()
  {
    // There is one node per concrete class simple name, under de/drariren/bea/dialog.
    Preferences prefs = Preferences.userRoot().node("de");
    prefs = prefs.node("drariren");
    prefs = prefs.node("bea");
    prefs = prefs.node("dialog");
    // Keyed by simple name only, so two dialog classes with the same simple name in different
    // packages share stored sizes.
    prefs = prefs.node(this.getClass().getSimpleName());
    return prefs;
  }

  /**
   * hide the dialog
   */
  protected void hideDialog()
  {
    // Hiding ends showAndWait in showDialog, which lets the caller go on to getDialogResult.
    scene.getWindow().hide();
  }

  /**
   * init the commands
   */
  protected void initCommands()
  {
    // Each button is optional; subclasses create the ones they show before calling this.
    if (cmdOK != null)
    {
      cmdOK.setOnAction(event -> {
        dialogResult.setReason(DialogResult.Reason.CMD_OK);
        hideDialog();
      });
    }
    if (cmdCancel != null)
    {
      cmdCancel.setOnAction(event -> {
        dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);
        hideDialog();
      });
    }
    if (cmdHelp != null)
    {
      // Help stays disabled while no base help address is configured.
      cmdHelp.setDisable(System.getProperty("beaServerHelpUrl") == null);
      cmdHelp.setOnAction(event -> {
        showHelp();
      });
    }
  }

  /**
   * create a button for the region from the resource-bundle
   * @param key   key of the button
   * @return  the button
   */
  protected CSButton createButton(String key)
  {
    CSButton b = new CSButton();
    // The text lookup is outside any try, so a missing text entry propagates to the caller, unlike
    // the optional tooltip and image.
    b.setText(resources.getString("button." + key + ".text"));
    try
    {
      Tooltip t = new Tooltip();
      t.setText(resources.getString("button." + key + ".tooltiptext"));
      b.setTooltip(t);
    }
    catch (Exception ex)
    {
      LOG.debug(ex.getMessage());
    }
    try
    {
      String str = resources.getString("button." + key + ".image");
      if (str != null && !str.isEmpty())
      {
        // The image path is resolved against the runtime class, so a relative path is looked up in
        // the subclass's package.
        Image image = new Image(getClass().getResource(resources.getString("button." + key + ".image")).toExternalForm());
        b.setGraphic(new ImageView(image));
      }
    }
    catch (Exception ex)
    {
      LOG.error(ex.getMessage());
    }
    return b;
  }

  protected String getTitle()
  {
    return resources.getString("dialog.title");
  }

  /**
   * show the dialog
   * @param style {@code StageStyle}
   * @param requestFocus requestFocus or {@code null}
   */
  protected void showDialog(StageStyle style, Node requestFocus)
  {
    showDialog(style, requestFocus, true, false);
  }

  /**
   * show the dialog
   * @param style {@code StageStyle}
   * @param requestFocus requestFocus or {@code null}
   * @param showAndWait show dialog and wait
   * @param alwaysOnTop always on top 
   */
  protected void showDialog(StageStyle style, Node requestFocus, boolean showAndWait, boolean alwaysOnTop)
  {
    stage = new Stage();
    // Owned by the primary stage and application-modal, so the main window cannot be used while
    // this is open.
    stage.initOwner(BeaToolkitContext.getInstance().getPrimaryStage());
    stage.initModality(Modality.APPLICATION_MODAL);
    stage.initStyle(style);
    stage.setAlwaysOnTop(alwaysOnTop);
    stage.setResizable(true);
    stage.setOnCloseRequest(new EventHandler<WindowEvent>()
    {
      @Override
      public void handle(WindowEvent event)
      {
        dialogCloseRequested();
      }
    });
    stage.getIcons().add(new Image(AbstractDialog.class.getResource("/images/beA.png").toExternalForm()));
    stage.setTitle(getTitle());
    stage.setScene(scene);

    // Only the dialog whose title equals this message is sized to the scene's preferred size;
    // every other dialog uses getWidth and getHeight, which may return stored preferences.
    if (getTitle() != null && getTitle().equals(Messages.get("sign.privilege.action.safeids.alert.title")))
    {
      //Set dialog size to its preferred size
      stage.sizeToScene();
    }
    else
    {
      stage.setWidth(getWidth());
      stage.setHeight(getHeight());
    }
    if (requestFocus != null)
    {
      requestFocus.requestFocus();
    }
    stage.requestFocus();
    stage.toFront();
    
    // Keeps the window above others for two seconds, then returns it to normal stacking.
    if (alwaysOnTop)
    {
      PauseTransition delay = new PauseTransition(Duration.seconds(2));
      delay.setOnFinished(event -> stage.setAlwaysOnTop(false));
      delay.play();
    }
    
    // With showAndWait this call returns only after the window is hidden.
    if (showAndWait)
      stage.showAndWait();
    else
      stage.show();
  }

  /**
   * get a {@link DialogResult}
   * @return {@link DialogResult}
   */
  protected DialogResult getDialogResult()
  {
    // Stores the size again, here taken from the stage rather than the scene, so a dialog closed
    // with OK also keeps its size.
    Preferences prefs = getPreferences();
    if (prefs != null)
    {
      try
      {
        prefs.putDouble("w", stage.getWidth());
        prefs.putDouble("h", stage.getHeight());
        prefs.flush();
      }
      catch (Exception ex)
      {
        LOG.error("", ex);
      }
    }
    return dialogResult;
  }

  /**
   * get the scene
   * @return the scene
   */
  public Scene getScene(){
    return scene;
  }
  
}

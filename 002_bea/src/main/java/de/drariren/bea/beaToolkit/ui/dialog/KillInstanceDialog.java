/*
 * Asks the user what to do about the instance that holds the given port, offering KILL_OTHER or
 * KILL_YOURSELF in a combo box. KILL_OTHER is preselected. The only button is OK, which stores the
 * current selection with reason CMD_OK. Escape stores KILL_YOURSELF with the same reason. The
 * window size is read from the base preferences under "w" and "h", defaulting to 500 by 250.
 * showDialog returns the recorded DialogResult once the base showDialog call has returned.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.IconPath;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

public class KillInstanceDialog extends AbstractDialog
{
  private static ResourceBundle resources = ResourceBundle.getBundle(KillInstanceDialog.class.getName());

  private CSLabel lblSelectAction;

  private ComboBox<KillActionEnum> cbAction;

  /**
   * Used only to fill the {0} placeholder of the details text.
   */
  private int port;

  public KillInstanceDialog(int port)
  {
    super(resources);
    this.port = port;
    
    // Creates cmdOK before buildControlPanel places it. The OK handler reads cbAction, which
    // buildCenterPanel assigns later, and it only does so when clicked.
    initCommands();
        
    BorderPane root = new BorderPane();
    root.setPadding(new Insets(10));
    scene = new Scene(root);
    
    scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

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
    
  }
  
  @Override
  protected double getWidth()
  {
    // Falls back to 500 when no "w" entry has been stored.
    return getPreferences().getDouble("w", 500d);
  }
  
  @Override
  protected double getHeight()
  {
    return getPreferences().getDouble("h", 250d);
  }
  
  @Override
  protected void initCommands()
  {    
    // Only an OK button is created here; this class never assigns cmdCancel.
    cmdOK = createButton("ok");    
    
    cmdOK.setOnAction(event -> {
      dialogResult.setReason(DialogResult.Reason.CMD_OK);
      // Stores the enum value itself, not its label, so callers can compare against KillActionEnum
      // constants.
      dialogResult.setResult(cbAction.getSelectionModel().getSelectedItem());
      hideDialog();                  
    });    
  }

  /**
   * Escape is treated as choosing KILL_YOURSELF and reported with reason CMD_OK, so callers can
   * switch on the result alone. This override records the result and calls hideDialog, not the
   * base method.
   */
  @Override
  protected void dialogCloseRequested()
  {
    dialogResult.setReason(DialogResult.Reason.CMD_OK);
    dialogResult.setResult(KillActionEnum.KILL_YOURSELF);
    hideDialog();
  }

  private BorderPane buildControlPanel()
  {
    
    BorderPane pane = new BorderPane();
    
    FlowPane center = new FlowPane(15d, 15d);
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
    
    CSLabel lblDetails = new CSLabel();
    lblDetails.setText(resources
            .getString("label.details")
            .replace("{0}", Integer.toString(port)));
    vbox.getChildren().add(lblDetails);
            
    lblSelectAction = new CSLabel();
    lblSelectAction.setText(resources.getString("label.dropdown"));
    vbox.getChildren().add(lblSelectAction);
    
    // Order matters: select(0) below makes the first entry, KILL_OTHER, the default.
    List<KillActionEnum> lstAction = new ArrayList<>();
    lstAction.add(KillActionEnum.KILL_OTHER);
    lstAction.add(KillActionEnum.KILL_YOURSELF);

    cbAction = new ComboBox();
    cbAction.setItems(FXCollections.observableList(lstAction));
    cbAction.getSelectionModel().select(0); 
    vbox.getChildren().add(cbAction);
                        
    result.setCenter(vbox);

    ImageView imgHint = new ImageView();     
    // The icon is always the warning image, whatever the situation.
    final Image image = new Image(
            getClass().getResourceAsStream(IconPath.WARNING.toString()));
    imgHint.setImage(image);    
    BorderPane.setAlignment(imgHint, Pos.CENTER_LEFT);
    result.setLeft(imgHint);
    
    return result;
  }

  public DialogResult showDialog()
  {    
    super.showDialog(StageStyle.DECORATED, cmdOK, true, true);    
    
    return getDialogResult();
  }


  /**
   * toString returns the localized label from the outer bundle, so the combo box shows translated
   * text while the result holds the constant. The labels are read once, when the enum is
   * initialised.
   */
  public enum KillActionEnum {

    KILL_OTHER(resources.getString("kill.instance.action.other")),
    KILL_YOURSELF(resources.getString("kill.instance.action.self"));
    
    private String value;
    
    KillActionEnum(String title)
    {
      value = title;
    }
    
    @Override
    public String toString()
    {
      return value;
    }    
  }
}

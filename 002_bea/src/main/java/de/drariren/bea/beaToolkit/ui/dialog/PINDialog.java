/*
 * Asks for a PIN and shows the candidate certificates above the input field, each rendered by
 * CIViewJavaFX inside a scroll pane. The header and body texts are chosen by the name of
 * callContext. OK starts disabled and is enabled only while the PIN field holds non-blank text.
 * OK, or Enter in the field while OK is enabled, records the text with CMD_OK. Cancel records
 * CMD_CANCEL. Escape calls dialogCloseRequested and F1 calls showHelp. The size comes from
 * preferences, defaulting to 550 by 500.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.PINDilaogContext;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

import org.apache.commons.lang3.StringUtils;

public class PINDialog extends AbstractDialog
{
  private static ResourceBundle resources = ResourceBundle.getBundle(PINDialog.class.getName());
  
  private ScrollPane certificateScrollpane;
  
  private PasswordField passwordField;
  
  private List<CertificateWrapper> certificateWrapper = new ArrayList<>();
  
  private PINDilaogContext callContext;
  
  public PINDialog(PINDilaogContext callContext, List<CertificateWrapper> certificatesForAlias)
  {
    super(resources);
    this.callContext = callContext;    

    // The scroll pane must exist before setCertificateWrapper, because that method fills it.
    certificateScrollpane = new ScrollPane();
    certificateScrollpane.setFocusTraversable(true);

    setCertificateWrapper(certificatesForAlias);
    
    try
    {
      initTblCertificates();
    }
    catch (IOException ex)
    {
      LOG.error(ex.toString(), ex);
    }
        
    // Creates passwordField, which buildBottomPanel places, so this call has to come before
    // buildCenterPanel.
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
        // A separate check, so F1 calls showHelp even while cmdHelp is disabled.
        if (t.getCode() == KeyCode.F1)
        {
          showHelp();
        }
        
      }
    });            
    
    root.setBottom(buildControlPanel());
    root.setCenter(buildCenterPanel());
    
  }
    
  @Override
  protected double getWidth()
  {
    return getPreferences().getDouble("w", 550d);    
  }

  @Override
  protected double getHeight()
  {
    return getPreferences().getDouble("h", 500d);    
  }
  
  /**
   * Replaces the list and rebuilds the scroll pane content. A null or empty list shows the
   * label.not_found message instead.
   */
  public void setCertificateWrapper(List<CertificateWrapper> certificateWrapper)
  {    
    this.certificateWrapper = certificateWrapper;
    
    try
    {
      initTblCertificates();
    }
    catch (IOException e)
    {
      LOG.error(e.toString(), e);
    }    
  }
  

  private void initTblCertificates() throws IOException
  {
    GridPane gPane = new GridPane();
    
    // row numbers every added node, while count only counts certificates, so that a separator goes
    // between entries but not after the last. For example, three certificates give five rows:
    // cert, separator, cert, separator, cert.
    int row = 0;
    int count = 0;
    if (certificateWrapper != null && !certificateWrapper.isEmpty())
    {      
      for (CertificateWrapper wrapper : certificateWrapper)
      {                
        gPane.addRow(row++, new Node[]{fillCertPane(wrapper)});      
        
        count ++;
        if (count < certificateWrapper.size())
        {
          Separator separator = new Separator(Orientation.HORIZONTAL);
          separator.setPadding(new Insets(5, 5, 5, 5));
          gPane.addRow(row++, new Node[]{separator});        
        }
      }
    }
    else
    {
      FlowPane fp = new FlowPane();
      fp.setAlignment(Pos.CENTER);      
      CSHeader label = new CSHeader();
      label.setText(resources.getString("label.not_found"));
      fp.getChildren().add(label);      
      gPane.addRow(row++, new Node[]{fp});    
    }
    
    // Content is set only after the whole grid is built. If fillCertPane throws partway through,
    // the previous content stays in place.
    certificateScrollpane.setContent(gPane);    
    certificateScrollpane.setFocusTraversable(true);
    
  }
  
  private Pane fillCertPane(CertificateWrapper wrapper)
          throws IOException
  {
    Certificate cert = wrapper.getCertificate();    
    // Any IOException from building a certificate view leaves this method and the loop in
    // initTblCertificates.
    CIViewJavaFX processor = new CIViewJavaFX(cert, false, null, null);
    
    return processor.getPane();

  }
  
  private BorderPane buildCenterPanel()
  {
    BorderPane result = new BorderPane();
    result.setPadding(new Insets(3));
    
    // TOP PANEL    
    result.setTop(buildTopPanel());

    // CENTER PANEL        
    result.setCenter(certificateScrollpane);
            
    // BOTTOM PANEL
    result.setBottom(buildBottomPanel());
    
    return result;
  }
    
  private GridPane buildBottomPanel()
  {
    GridPane gridpane = new GridPane();
    gridpane.setPadding(new Insets(10, 0, 10, 0));      
    gridpane.setVgap(5);
    gridpane.setHgap(10);
        
    CSLabel label = new CSLabel();
    label.setText(resources.getString("label.pin"));
    gridpane.add(label, 0, 0);    
    
    passwordField.setPrefColumnCount(15);
    gridpane.add(passwordField, 1, 0);    
    
    return gridpane;
  }

  private VBox buildTopPanel()
  {
    VBox result = new VBox();
    result.setPadding(new Insets(5));
    result.setSpacing(5);
    
    CSHeader lblHeader = new CSHeader();
    // Expects "<NAME>.header" and "<NAME>.body" keys in the bundle; ResourceBundle.getString
    // throws MissingResourceException when a key is absent.
    lblHeader.setText(resources.getString(callContext.name() + ".header"));
    result.getChildren().add(lblHeader);
    
    CSLabel lblHint = new CSLabel();
    lblHint.setText(resources.getString(callContext.name() + ".body"));
    result.getChildren().add(lblHint);
    
    // An empty label that adds a blank line of spacing below the hint.
    result.getChildren().add(new Label(""));
    
    return result;
  }

  private BorderPane buildControlPanel()
  {
    
    BorderPane pane = new BorderPane();
    
    FlowPane center = new FlowPane(15d, 15d);
    center.setAlignment(Pos.CENTER);
    center.getChildren().add(cmdOK);
    center.getChildren().add(cmdCancel);
    pane.setCenter(center);    
    pane.setRight(cmdHelp);      
    return pane;         
  }
  
  @Override
  protected void initCommands()
  {    
    cmdOK = createButton("ok");
    // Starts disabled because the field is empty; the KEY_RELEASED filter below enables it.
    cmdOK.setDisable(true);
    cmdOK.setOnAction(event -> {
      dialogResult.setResult(passwordField.getText());
      dialogResult.setReason(DialogResult.Reason.CMD_OK);
      hideDialog();      
    });    
    
    cmdCancel = createButton("cancel");
    cmdCancel.setOnAction(event -> {
      dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);      
      hideDialog();
    });
    
    cmdHelp = createButton("help");
    // Help is enabled only when the system property beaServerHelpUrl is set.
    cmdHelp.setDisable(System.getProperty("beaServerHelpUrl") == null);
    cmdHelp.setOnAction(event -> showHelp());
    
    passwordField = new PasswordField();
    passwordField.setOnAction(new EventHandler<ActionEvent>()
      {
      
        @Override
        public void handle (ActionEvent paramT)
        {                               
          // Enter submits only when OK is enabled, that is, when the text was non-blank at the
          // last key release.
          if (!cmdOK.isDisabled())
          {            
            dialogResult.setReason(DialogResult.Reason.CMD_OK);
            dialogResult.setResult(passwordField.getText());
            hideDialog();               
          }          
        }
      }
    );    
    
    // Re-evaluated after every key release. StringUtils.isBlank treats whitespace-only text as
    // blank, so "   " keeps OK disabled.
    passwordField.addEventFilter(KeyEvent.KEY_RELEASED, event -> {
      cmdOK.setDisable(StringUtils.isBlank(passwordField.getText()));            
    });

    passwordField.requestFocus();    
  }
  
  public DialogResult showDialog()
  {    
    // Uses the UTILITY stage style and passes passwordField rather than a button to the base call.
    super.showDialog(StageStyle.UTILITY, passwordField);
    
    return getDialogResult();
  }
}

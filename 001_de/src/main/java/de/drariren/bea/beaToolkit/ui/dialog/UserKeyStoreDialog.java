/*
 * Asks the user to confirm a certificate for a user keystore, showing fixed explanatory texts, the
 * user id and the parsed certificate's details above OK and Cancel. The constructor parses the
 * X509Certificate first, because the certificate view and the OK button both depend on whether
 * parsing worked. showDialog runs on the FX thread, waits until the dialog is closed and returns
 * the DialogResult.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.style.BorderedTitledPane;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.bea.beaToolkit.util.FXPlatformExecutor;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

public class UserKeyStoreDialog extends AbstractDialog
{

  private static ResourceBundle resources = ResourceBundle.getBundle(
      UserKeyStoreDialog.class.getName());

  /**
   * Shown verbatim in the user id row.
   */
  private final String userId;

  /**
   * Null until the constructor parses the certificate, and null for good if parsing fails.
   */
  private FlatCertificate cert = null;

  public UserKeyStoreDialog(String userId, X509Certificate certificate)
  {
    super(resources);
    this.userId = userId;
    try
    {
      // A parse failure is only logged. cert then stays null, the certificate view is left out
      // and OK is disabled.
      cert = Certificate.forX509(certificate);
    }
    catch (CertificateEncodingException | ParseException ex)
    {
      log.error("", ex);
    }
    initCommands();
    BorderPane root = new BorderPane();
    root.setPadding(new Insets(5));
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
  }

  @Override
  protected double getWidth()
  {
    // Size comes from the preferences keys "w" and "h", 650 by 600 when unset.
    return getPreferences().getDouble("w", 650);
  }

  @Override
  protected double getHeight()
  {
    return getPreferences().getDouble("h", 600);
  }

  @Override
  protected void initCommands()
  {
    // Both buttons are created before the base implementation runs, and buildControlPanel later
    // reads cmdOK, so the constructor calls this before building panels.
    cmdOK = createButton("ok");
    cmdCancel = createButton("cancel");
    super.initCommands();
  }

  private VBox buildTitlePanel()
  {
    VBox result = new VBox();
    result.setPadding(new Insets(3));
    result.getChildren().add(new CSLabel(resources.getString("dialog.line1.text")));
    // Empty labels act as vertical spacers between the text blocks.
    result.getChildren().add(new Label(""));
    BorderedTitledPane line2 = new BorderedTitledPane(resources.getString("dialog.line2.header"), new CSLabel(resources
        .getString("dialog.line2.text")));
    result.getChildren().add(line2);
    result.getChildren().add(new Label(""));
    BorderedTitledPane line3 = new BorderedTitledPane(resources.getString("dialog.line3.header"), new CSLabel(resources
        .getString("dialog.line3.text")));
    result.getChildren().add(line3);
    result.getChildren().add(new Label(""));
    result.getChildren().add(buildUserIdPanel());
    return result;
  }

  private HBox buildUserIdPanel()
  {
    HBox result = new HBox();
    result.setPadding(new Insets(5));
    result.setSpacing(5d);
    CSHeader lblHeader = new CSHeader();
    lblHeader.setText(resources.getString("userId"));
    result.getChildren().add(lblHeader);
    CSLabel lblHint = new CSLabel();
    lblHint.setText(userId);
    result.getChildren().add(lblHint);
    return result;
  }

  private VBox buildCertificatePanel()
  {
    VBox result = new VBox();
    result.setPadding(new Insets(5));
    result.setSpacing(5d);
    // With no parsed certificate the panel stays empty instead of failing.
    if (cert != null)
    {
      CIViewJavaFX processor = new CIViewJavaFX(cert, false, null, null);
      result.getChildren().add(processor.getPane());
    }
    return result;
  }

  private BorderPane buildCenterPanel()
  {
    BorderPane result = new BorderPane();
    result.setPadding(new Insets(3));
    result.setTop(buildTitlePanel());
    result.setCenter(buildCertificatePanel());
    return result;
  }

  private BorderPane buildControlPanel()
  {
    BorderPane pane = new BorderPane();
    FlowPane center = new FlowPane(15, 15);
    center.setAlignment(Pos.CENTER);
    cmdOK.setDisable(cert == null);
    center.getChildren().add(cmdOK);
    center.getChildren().add(cmdCancel);
    pane.setCenter(center);
    return pane;
  }

  public DialogResult showDialog()
  {
    FXPlatformExecutor.runAndWait(() -> {
      showDialog(StageStyle.DECORATED, cmdOK, true, true);
    });
    // Read only after runAndWait returns, so the result reflects how the dialog was closed.
    return getDialogResult();
  }

}

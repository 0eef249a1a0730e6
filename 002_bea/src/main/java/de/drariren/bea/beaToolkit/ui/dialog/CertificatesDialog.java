/*
 * Shows a modal list of certificates under a header and hint, with a single OK button. Each entry
 * gets one CIViewJavaFX panel, and horizontal rules separate the entries. The constructor builds
 * the list into a scroll pane, creates the OK button through initCommands, then assembles the
 * scene that AbstractDialog.showDialog displays. showDialog blocks until the window closes and
 * returns the DialogResult. Its reason is CMD_OK from the button, or CMD_CANCEL from Escape or the
 * window's close button.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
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

/**
 * Dialog that lists the given certificates with their details.
 */
public class CertificatesDialog extends AbstractDialog
{

  /**
   * Static bundle for this class name, handed to the base class for button and title lookups.
   */
  private static ResourceBundle resources = ResourceBundle.getBundle(CertificatesDialog.class.getName());

  private ScrollPane certificateScrollpane;

  private List<CertificateWrapper> certificateWrapper = new ArrayList<>();

  public CertificatesDialog(List<CertificateWrapper> certificatesForAlias)
  {
    super(resources);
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
    // This must run before buildControlPanel, which adds cmdOK to the layout.
    initCommands();
    BorderPane root = new BorderPane();
    root.setPadding(new Insets(10));
    scene = new Scene(root);
    scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
    {
      @Override
      public void handle(KeyEvent t)
      {
        // Escape goes through dialogCloseRequested, so it saves the size and reports CMD_CANCEL,
        // just like closing the window.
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
    // Reads the width the base class saved on close, falling back to 550 on first use; the height
    // falls back to 500.
    return getPreferences().getDouble("w", 550.0);
  }

  @Override
  protected double getHeight()
  {
    return getPreferences().getDouble("h", 500.0);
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

  @Override
  protected void initCommands()
  {
    // Only OK is created; cmdCancel and cmdHelp stay null, so the base class wires just this
    // button.
    cmdOK = createButton("ok");
    super.initCommands();
  }

  private void initTblCertificates() throws IOException
  {
    GridPane gPane = new GridPane();

    int row = 0;

    int count = 0;

    if (certificateWrapper != null && !certificateWrapper.isEmpty())
    {
      for (CertificateWrapper wrapper : certificateWrapper)
      {
        gPane.addRow(row++, new Node[]{fillCertPane(wrapper)});
        count++;
        // Separators go only between entries: for three certificates the rows are cert, rule,
        // cert, rule, cert.
        if (count < this.certificateWrapper.size())
        {
          // Separator
          Separator separator = new Separator(Orientation.HORIZONTAL);
          separator.setPadding(new Insets(5, 5, 5, 5));
          gPane.addRow(row++, new Node[]{separator});
        }
      }
    }
    else
    {
      // A null or empty list shows the not-found heading instead.
      FlowPane fp = new FlowPane();
      fp.setAlignment(Pos.CENTER);
      CSHeader label = new CSHeader();
      label.setText(resources.getString("label.not_found"));
      fp.getChildren().add(label);
      gPane.addRow(row++, new Node[]{fp});
    }

    // Replaces the scroll pane's content, so each call rebuilds the list from scratch.
    certificateScrollpane.setContent(gPane);
    certificateScrollpane.setFocusTraversable(true);
  }

  private Pane fillCertPane(CertificateWrapper wrapper) throws IOException
  {
    Certificate cert = wrapper.getCertificate();
    // Full detail, judged against the current time, in the default locale.
    CIViewJavaFX processor = new CIViewJavaFX(cert, false, null, null);
    return processor.getPane();
  }

  private BorderPane buildCenterPanel()
  {
    BorderPane result = new BorderPane();
    result.setPadding(new Insets(3));
    result.setTop(buildTopPanel());
    result.setCenter(certificateScrollpane);
    return result;
  }

  private VBox buildTopPanel()
  {
    VBox result = new VBox();
    result.setPadding(new Insets(5));
    result.setSpacing(5);
    CSHeader lblHeader = new CSHeader();
    lblHeader.setText(resources.getString("lblHeader"));
    result.getChildren().add(lblHeader);
    CSLabel lblHint = new CSLabel();
    lblHint.setText(resources.getString("lblHint"));
    result.getChildren().add(lblHint);
    // An empty label adds space between the hint and the list.
    result.getChildren().add(new Label(""));
    return result;
  }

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

  /**
   * show the {@link CertificatesDialog}
   * @return {@link DialogResult}
   */
  public DialogResult showDialog()
  {
    // Focus starts on OK; the call returns only after the window is hidden, and getDialogResult
    // then stores the size once more.
    showDialog(StageStyle.UTILITY, cmdOK);
    return getDialogResult();
  }

}

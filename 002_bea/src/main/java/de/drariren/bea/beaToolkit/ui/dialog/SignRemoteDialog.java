/*
 * A JavaFX dialog lists remote signature keys by key id and lets the user pick one. Choosing OK or
 * pressing Enter stores the chosen key id in the dialog result with reason CMD_OK, while Cancel
 * stores CMD_CANCEL. The constructor builds the buttons, then the table, then the layout, and
 * finally fills the table through updateListView, which disables the buttons again. A selection
 * listener on the table enables OK and the token-info button whenever a row is selected.
 * showDialog either shows the dialog directly, or schedules it on the FX application thread and
 * waits on a latch until that call returns, then hands back the dialog result.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.certificateCache.RemoteKeyDisplayedAlias;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.style.CSButton;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.signer.toolbox.SignBnotkRemote;
import de.drariren.signer.toolbox.remotesigning.RemoteSignatureKey;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

import org.apache.commons.collections4.CollectionUtils;

public class SignRemoteDialog extends AbstractDialog
{

  /**
   * The bundle named after this class supplies the title, labels, column header and placeholder; a
   * missing key makes getString throw MissingResourceException during construction.
   */
  private static ResourceBundle resources = ResourceBundle.getBundle(SignRemoteDialog.class.getName());

  private TableView<RemoteKeyDisplayedAlias> aliasTable;

  private CSButton cmdShowTokenInfo;

  private CSLabel lblBody;

  private CSHeader lblHeader;

  /**
   * The same list is set as the table's items, so the table's selected index can be used directly
   * to read from it.
   */
  private ObservableList<RemoteKeyDisplayedAlias> allAlias;

  private String title;

  /**
   * Used only when showDialog auto-selects a lone row.
   */
  private static final int ONE_ROW_IN_TABLE = 1;

  private static final int INDEX_OF_FIRST_ROW = 0;

  /**
   * Entries whose signer has a null signing key are skipped both when listing and when looking up
   * certificates.
   */
  private List<SignBnotkRemote> remoteKeys;


  /**
   * Constructor. Creates a new SignRemoteDialog instance.
   * 
   * @param remoteKeys
   *          the remote signature keys to choose from
   */
  public SignRemoteDialog(List<SignBnotkRemote> remoteKeys)
  {
    super(resources);

    // Must be set before updateListView reads getRemoteKeys at the end of the constructor.
    setRemoteKeys(remoteKeys);
    title = resources.getString("dialog.title");

    // Buttons must exist before the panels are built, because buildControlPanel and
    // buildRightPanel add them to the layout.
    initButtons();

    initTable();

    BorderPane root = new BorderPane();
    root.setPadding(new Insets(10d));
    scene = new Scene(root);
    // Escape anywhere in the scene goes to dialogCloseRequested, not to the Cancel button's
    // handler.
    scene.addEventHandler(KeyEvent.KEY_PRESSED, t ->
    {
      if (t.getCode() == KeyCode.ESCAPE)
      {
        dialogCloseRequested();
      }
    });
    root.setBottom(buildControlPanel());
    root.setCenter(buildCenterPanel());
    // Leaves OK and token info disabled until a row is selected.
    updateListView();

  }


  /**
   * The desired width for the dialog.
   * 
   * @return the desired width in pixels for the new dialog
   */
  @Override
  protected double getWidth()
  {
    // Width is read from preference key "w" and defaults to 800 when nothing is stored.
    return getPreferences().getDouble("w", 800d);
  }


  /**
   * The desired height for the dialog.
   * 
   * @return the desired height in pixels for the new dialog
   */
  @Override
  protected double getHeight()
  {
    // Height is read from preference key "h" and defaults to 400 when nothing is stored.
    return getPreferences().getDouble("h", 400d);
  }


  private BorderPane buildControlPanel()
  {
    BorderPane pane = new BorderPane();
    // OK and Cancel sit centered with 15-pixel gaps, and help sits on the right.
    FlowPane center = new FlowPane(15, 15);
    center.setAlignment(Pos.CENTER);
    center.getChildren().add(cmdOK);
    center.getChildren().add(cmdCancel);
    pane.setCenter(center);
    pane.setRight(cmdHelp);
    return pane;
  }


  private BorderPane buildCenterPanel()
  {
    BorderPane result = new BorderPane();
    result.setPadding(new Insets(3));
    result.setTop(buildTopPanel());
    result.setCenter(aliasTable);
    result.setRight(buildRightPanel());

    return result;
  }


  /**
   * 
   * @return the Panel with Title
   */
  private VBox buildTopPanel()
  {
    VBox result = new VBox();
    result.setPadding(new Insets(5d));
    result.setSpacing(5d);
    lblHeader = new CSHeader();
    lblHeader.setText(resources.getString("lblHeader"));

    result.getChildren().add(lblHeader);

    lblBody = new CSLabel();
    lblBody.setText(resources.getString("lblBody"));

    result.getChildren().add(lblBody);

    return result;
  }


  /**
   * 
   * @return the Panel with the buttons
   */
  private VBox buildRightPanel()
  {
    VBox result = new VBox();
    result.setPadding(new Insets(5d));
    result.setSpacing(10d);
    result.getChildren().add(cmdShowTokenInfo);

    return result;
  }


  /**
   * This method defines the buttons on this dialog and their listeners.
   */
  private void initButtons()
  {
    cmdOK = createButton("ok");
    // OK is enabled only while a row is selected, so the selected index read here is valid.
    cmdOK.setOnAction(event -> selectAlias(getSelectedDisplayedAlias()));

    cmdCancel = createButton("cancel");
    cmdCancel.setOnAction(event ->
    {
      // Cancel records only the reason and sets no result value.
      dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);
      hideDialog();
    });

    cmdShowTokenInfo = createButton("cmdShowTokenInfo");
    cmdShowTokenInfo.setOnAction(event -> showTokenInfo());
  }


  /**
   * This method defines the alias table with its attributes and listeners.
   */
  private void initTable()
  {
    aliasTable = new TableView<RemoteKeyDisplayedAlias>();
    aliasTable.setId("tblAttachments");
    aliasTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    aliasTable.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);

    aliasTable.setStyle(
          "-fx-border-width:1 1 1 1; -fx-border-color:darkgrey; -fx-background-color:transparent; -fx-table-cell-border-color:transparent; -fx-cell-size:2.0em;");

    String value = resources.getString("tableColumn");
    TableColumn<RemoteKeyDisplayedAlias, String> name = new TableColumn<RemoteKeyDisplayedAlias, String>(value);
    // PropertyValueFactory reads the "label" property of each RemoteKeyDisplayedAlias by
    // reflection, through labelProperty or getLabel.
    name.setCellValueFactory(new PropertyValueFactory<RemoteKeyDisplayedAlias, String>("label"));
    name.setPrefWidth(600d);

    aliasTable.getColumns().add(name);
    aliasTable.setPlaceholder(new Label(resources.getString("placeholder")));

    aliasTable.setOnKeyPressed(event ->
    {
      // Enter acts only while OK is enabled, which means only while a row is selected.
      if (event.getCode() == KeyCode.ENTER && !cmdOK.isDisable())
      {
        selectAlias(getSelectedDisplayedAlias());
      }
    });

    // Both buttons are enabled only while a row is selected. updateListView disables them again.
    aliasTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
    {
      cmdShowTokenInfo.setDisable(newValue == null);
      cmdOK.setDisable(newValue == null);
    });
  }


  @Override
  protected String getTitle()
  {
    return title;
  }


  private RemoteKeyDisplayedAlias getSelectedDisplayedAlias()
  {
    // With no selection the index is -1, so callers depend on the buttons being disabled in that
    // case.
    return allAlias.get(aliasTable.getSelectionModel().getSelectedIndex());
  }


  private void selectAlias(RemoteKeyDisplayedAlias alias)
  {
    if (alias == null)
    {
      return;
    }

    log.info("Selected alias for remote signature: " + alias.getAlias());

    stage.setAlwaysOnTop(false);

    dialogResult.setReason(DialogResult.Reason.CMD_OK);
    // The result is the key id, not the displayed label.
    dialogResult.setResult(alias.getAlias());

    hideDialog();
  }


  /**
   * Shows infos (certificate) about the key of the selected alias.
   */
  @FXML
  public void showTokenInfo()
  {
    // Always-on-top is switched off before the certificate dialog opens, so this stage does not
    // stay above it.
    stage.setAlwaysOnTop(false);

    List<CertificateWrapper> certificatesForAlias = getCertificatesForAlias();
    DialogFactory.getInstance().showCertsForAlias(certificatesForAlias);

  }


  /**
   * Scans every remote key whose signing key id equals the selected alias and wraps its
   * certificate as SIGN_USAGE. Duplicate key ids give several entries. A certificate that fails to
   * convert is logged and skipped, so the list can be empty.
   */
  private List<CertificateWrapper> getCertificatesForAlias()
  {
    RemoteKeyDisplayedAlias selectedDisplayedAlias = getSelectedDisplayedAlias();
    List<CertificateWrapper> certs = new ArrayList<CertificateWrapper>();
    for (SignBnotkRemote remote : remoteKeys)
    {
      RemoteSignatureKey signingKey = remote.getSigner().getSigningKey();
      if (signingKey != null)
      {
        if (selectedDisplayedAlias.getAlias().equals(signingKey.getKeyId()))
        {
          try
          {
            X509Certificate signCertificate = signingKey.getCertificate();
            certs.add(new CertificateWrapper(Certificate.forX509(signCertificate),
                                             CertificateWrapper.UsageType.SIGN_USAGE));
          }
          catch (CertificateEncodingException | ParseException e)
          {
            log.error(e.toString(), e);
          }
        }
      }
    }
    return certs;
  }


  /**
   * Updates the list of all available certificate aliases.
   * 
   * Uses the class field remoteKeys as base to update the shown aliases.
   */
  private void updateListView()
  {
    // The old items are cleared first; on failure the table stays empty, and allAlias keeps its
    // earlier value, which is null on the first call.
    aliasTable.getItems().clear();
    cmdOK.setDisable(true);
    cmdShowTokenInfo.setDisable(true);

    try
    {
      List<RemoteKeyDisplayedAlias> resultList = new ArrayList<RemoteKeyDisplayedAlias>();
      for (SignBnotkRemote key : getRemoteKeys())
      {
        RemoteSignatureKey signingKey = key.getSigner().getSigningKey();
        if (signingKey != null)
        {
          // The try block spans the whole loop, so one key whose certificate cannot be read aborts
          // the entire list, not just that entry.
          RemoteKeyDisplayedAlias displayAlias = new RemoteKeyDisplayedAlias(signingKey.getKeyId(),
                                                                             signingKey.getCertificate());
          resultList.add(displayAlias);
        }
      }
      // FXCollections.observableList wraps resultList instead of copying it.
      allAlias = FXCollections.observableList(resultList);
      aliasTable.setItems(allAlias);
    }
    catch (GeneralSecurityException | ParseException e)
    {
      log.error(e.toString(), e);
    }

  }


  public DialogResult showDialog(StartType startType)
  {

    if (startType == StartType.IN_CURRENT_THREAD)
    {
      showDialog(StageStyle.DECORATED, aliasTable, true, true);
    }
    else
    {
      // A latch with count one lets the calling thread wait for the runLater task.
      final CountDownLatch latch = new CountDownLatch(1);
      Platform.runLater(() ->
      {
        // Select the entry if it is the only one
        if (aliasTable != null
            && CollectionUtils.isNotEmpty(aliasTable.getItems()) && aliasTable.getItems().size() == ONE_ROW_IN_TABLE)
        {
          aliasTable.requestFocus();
          aliasTable.getSelectionModel().select(INDEX_OF_FIRST_ROW);
          aliasTable.getFocusModel().focus(INDEX_OF_FIRST_ROW);
        }
        showDialog(StageStyle.DECORATED, aliasTable, true, true);
        // Counted down only after showDialog has returned on the FX thread, so getDialogResult
        // reads what that call left.
        latch.countDown();
      });
      try
      {
        // If the wait is interrupted, the exception is logged and the current dialog result is
        // returned anyway.
        latch.await();
      }
      catch (Exception ex)
      {
        log.error(ex.getMessage(), ex);
      }
    }
    return getDialogResult();

  }


  public void setRemoteKeys(List<SignBnotkRemote> remoteKeys)
  {
    this.remoteKeys = remoteKeys;
  }


  public List<SignBnotkRemote> getRemoteKeys()
  {
    return remoteKeys;
  }
}

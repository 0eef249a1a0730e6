/*
 * Lets the user pick one remote signature key from a single-column table and returns that choice
 * as a DialogResult. The keys become RemoteKeyDisplayedAlias rows, and the same list backs the
 * table and index lookups. OK or Enter stores the selected row's alias with reason CMD_OK, and
 * Cancel stores CMD_CANCEL. The token-info button shows the certificates of every key whose id
 * equals that alias. showDialog runs on the FX thread and waits, preselecting the row when there
 * is exactly one, then returns the result.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.certificateCache.RemoteKeyDisplayedAlias;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.style.CSButton;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.bea.beaToolkit.util.FXPlatformExecutor;
import de.drariren.signer.toolbox.SignBnotkRemote;
import de.drariren.signer.toolbox.remotesigning.RemoteSignatureKey;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.ResourceBundle;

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

  private static ResourceBundle resources = ResourceBundle.getBundle(
      SignRemoteDialog.class.getName());

  private TableView<RemoteKeyDisplayedAlias> aliasTable;

  private CSButton cmdShowTokenInfo;

  private CSLabel lblBody;

  private CSHeader lblHeader;

  /**
   * The very list set as the table's items, so a selection index from the table addresses the
   * matching entry here.
   */
  private ObservableList<RemoteKeyDisplayedAlias> allAlias;

  private String title = resources.getString("dialog.title");

  private static final int ONE_ROW_IN_TABLE = 1;

  private static final int INDEX_OF_FIRST_ROW = 0;

  /**
   * Kept after the table is filled, so the token-info view can look up certificates by key id.
   */
  private List<RemoteSignatureKey> signerCertificates;

  public static SignRemoteDialog create(List<SignBnotkRemote> signBnotkRemotes)
  {
    // One key per signer, in the signers' order, so each signer gives one table row.
    List<RemoteSignatureKey> keys = signBnotkRemotes.stream().map(signer -> signer.getSigner().getSigningKey()).toList();
    return new SignRemoteDialog(keys);
  }

  public SignRemoteDialog(List<RemoteSignatureKey> signerCertificates)
  {
    super(resources);
    this.signerCertificates = signerCertificates;
    // Buttons and table must exist before the panels below add them, and populateCertificateTable
    // runs last because it disables those buttons.
    initButtons();
    initTable();
    BorderPane root = new BorderPane();
    root.setPadding(new Insets(10));
    scene = new Scene(root);
    scene.addEventHandler(KeyEvent.KEY_PRESSED, t -> {
      if (t.getCode() == KeyCode.ESCAPE)
      {
        dialogCloseRequested();
      }
    });
    root.setBottom(buildControlPanel());
    root.setCenter(buildCenterPanel());
    populateCertificateTable(signerCertificates);
  }

  @Override
  protected double getWidth()
  {
    // Size comes from the preferences keys "w" and "h", 800 by 400 when unset.
    return getPreferences().getDouble("w", 800);
  }

  @Override
  protected double getHeight()
  {
    return getPreferences().getDouble("h", 400);
  }

  private BorderPane buildControlPanel()
  {
    BorderPane pane = new BorderPane();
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

  private VBox buildTopPanel()
  {
    VBox result = new VBox();
    result.setPadding(new Insets(5));
    result.setSpacing(5d);
    lblHeader = new CSHeader();
    lblHeader.setText(resources.getString("lblHeader"));
    result.getChildren().add(lblHeader);
    lblBody = new CSLabel();
    lblBody.setText(resources.getString("lblBody"));
    result.getChildren().add(lblBody);
    return result;
  }

  private VBox buildRightPanel()
  {
    VBox result = new VBox();
    result.setPadding(new Insets(5));
    result.setSpacing(10d);
    result.getChildren().add(cmdShowTokenInfo);
    return result;
  }

  private void initButtons()
  {
    cmdOK = createButton("ok");
    cmdOK.setOnAction(event -> selectAlias(getSelectedDisplayedAlias()));
    cmdCancel = createButton("cancel");
    cmdCancel.setOnAction(event -> {
      // The reason is set before hiding, so the caller sees CMD_CANCEL.
      dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);
      hideDialog();
    });
    cmdShowTokenInfo = createButton("cmdShowTokenInfo");
    cmdShowTokenInfo.setOnAction(event -> showTokenInfo());
  }

  @SuppressWarnings("unchecked")
  private void initTable()
  {
    aliasTable = new TableView<>();
    aliasTable.setId("tblAttachments");
    aliasTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    // Unconstrained resizing plus a preferred width of 600 keeps the single column wide instead of
    // stretched to the table.
    aliasTable.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
    aliasTable.setStyle("-fx-border-width:1 1 1 1; -fx-border-color:darkgrey; -fx-background-color:transparent; -fx-table-cell-border-color:transparent; -fx-cell-size:2.0em;");
    String value = resources.getString("tableColumn");
    TableColumn<RemoteKeyDisplayedAlias, String> name = new TableColumn<>(value);
    // PropertyValueFactory reads the row's "label" property by reflection.
    name.setCellValueFactory(new PropertyValueFactory<>("label"));
    name.setPrefWidth(600);
    aliasTable.getColumns().add(name);
    aliasTable.setPlaceholder(new Label(resources.getString("placeholder")));
    aliasTable.setOnKeyPressed(event -> {
      if (event.getCode() == KeyCode.ENTER)
      {
        // Enter acts only while OK is enabled, which the selection listener below ties to a
        // selected row.
        if (!cmdOK.isDisable())
        {
          selectAlias(getSelectedDisplayedAlias());
        }
      }
    });
    // A selection change enables both buttons while a row is selected and disables them when the
    // selection is cleared.
    aliasTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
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
    // Requires a selected row; OK, Enter and token info are only reachable then because the
    // listener disables them otherwise.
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

    // The result is the alias string of the chosen row; the caller gets it from getDialogResult.
    dialogResult.setResult(alias.getAlias());
    hideDialog();
  }

  @FXML
  public void showTokenInfo()
  {
    // Clears always-on-top so this stage no longer stays above other windows, including the
    // certificate window opened next.
    stage.setAlwaysOnTop(false);
    List<CertificateWrapper> certificatesForAlias = getCertificatesForAlias();
    DialogFactory.getInstance().showCertsForAlias(certificatesForAlias);
  }

  private List<CertificateWrapper> getCertificatesForAlias()
  {
    RemoteKeyDisplayedAlias selectedDisplayedAlias = getSelectedDisplayedAlias();
    // Every key whose id equals the selected alias is kept. Two keys with the same id give two
    // certificates, and no match gives an empty list.
    List<RemoteSignatureKey> keys = signerCertificates.stream().filter(cert -> cert.getKeyId()
        .equals(selectedDisplayedAlias.getAlias())).toList();

    return keys.stream().map(key -> {
      try
      {
        return new CertificateWrapper(Certificate.forX509(key.getCertificate()),
                                      CertificateWrapper.UsageType.SIGN_USAGE);
      }
      catch (CertificateEncodingException | ParseException e)
      {
        // map cannot throw checked exceptions, so encoding and parse failures are wrapped
        // unchecked.
        throw new RuntimeException(e);
      }
    }).toList();
  }

  private void populateCertificateTable(List<RemoteSignatureKey> keyAliases)
  {
    try
    {
      // Clears old rows and disables both buttons; they stay disabled until the selection listener
      // sees a row.
      aliasTable.getItems().clear();

      cmdOK.setDisable(true);
      cmdShowTokenInfo.setDisable(true);

      List<RemoteKeyDisplayedAlias> displayAliases = keyAliases.stream().map(key -> {
        try
        {
          return new RemoteKeyDisplayedAlias(key.getKeyId(), key.getCertificate());
        }
        catch (CertificateException e)
        {
          // Wrapped unchecked for the same reason as in getCertificatesForAlias.
          throw new RuntimeException(e);
        }
      }).toList();

      allAlias = FXCollections.observableList(displayAliases);

      aliasTable.setItems(allAlias);
    }
    catch (Throwable e)
    {
      throw e;
    }

  }

  public DialogResult showDialog()
  {
    FXPlatformExecutor.runAndWait(() -> {
      // With exactly one key, row 0 is selected and focused. The listener then enables OK, so one
      // click or Enter confirms it; with two or more rows nothing is preselected.
      if (aliasTable != null && CollectionUtils.isNotEmpty(aliasTable.getItems())
          && aliasTable.getItems().size() == ONE_ROW_IN_TABLE)
      {
        aliasTable.requestFocus();
        aliasTable.getSelectionModel().select(INDEX_OF_FIRST_ROW);
        aliasTable.getFocusModel().focus(INDEX_OF_FIRST_ROW);
      }
      showDialog(StageStyle.DECORATED, aliasTable, true, true);
    });
    // runAndWait has returned by now, so the result is read only after the FX-thread task has
    // finished.
    return getDialogResult();
  }

}

package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.certificateCache.AliasListFactory;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.certificateCache.CertificateCache;
import de.drariren.bea.beaToolkit.certificateCache.DisplayedAlias;
import de.drariren.bea.beaToolkit.certificateCache.HandleNewSoftkey;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.ui.style.CSButton;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.bea.beaToolkit.util.FXPlatformExecutor;
import de.drariren.pcard.PCardCaller;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Dialog for picking a signing alias from the card keystore or the soft-key cache. As a
 * PCardCaller it receives onCardAdded, and on success it leaves a LocalCryptoInformation in the
 * dialog result.
 */
public class SignDialog extends AbstractDialog implements PCardCaller
{
  protected static ResourceBundle resources = ResourceBundle.getBundle(SignDialog.class.getName());


  protected static LocalCryptoInformation cryptoInformation;


  protected AliasListFactory.AliasFilterOption aliasFilterOption = AliasListFactory.AliasFilterOption.SIGNATURE;

  protected TableView<DisplayedAlias> aliasTable;

  protected CSButton cmdShowTokenInfo;


  protected CSLabel lblBody;

  protected CSHeader lblHeader;

  protected KeyStore keystore;

  protected CertificateCache certificateCache;

  protected ObservableList<DisplayedAlias> allAlias;

  protected String title;

  /**
   * Used by showDialog to preselect the only row.
   */
  protected static final int ONE_ROW_IN_TABLE = 1;

  protected static final int INDEX_OF_FIRST_ROW = 0;

  /**
   * Set by setLabelText and used by the Help button and F1.
   */
  protected String helpPage;


  /**
   * Creates a new {@code SignDialog}.
   * 
   * @param calledFromAction A reason for executing an action that requires signing
   *          some data, for such data could be, for example, a specific file or a
   *          document.
   */
  public SignDialog(CalledFromActionEnum calledFromAction)
  {
    super(resources);
    FXPlatformExecutor.runAndWait(() -> init(calledFromAction, AliasListFactory.AliasFilterOption.SIGNATURE));
  }


  /**
   * Creates a new {@code SignDialog}.
   * 
   * @param calledFromAction A reason for executing an action that requires signing
   *          some data, for such data could be, for example, a specific file or a
   *          document.
   * @param aliasFilterOption An option to filter aliases on a smart card
   * 
   */
  public SignDialog(CalledFromActionEnum calledFromAction, AliasListFactory.AliasFilterOption aliasFilterOption)
  {
    super(resources);
    FXPlatformExecutor.runAndWait(() -> init(calledFromAction, aliasFilterOption));
  }


  /**
   * Effectively initializes the dialog. It creates the ok, cancel, help and token info buttons,
   * the alias table, the scene with its key handlers and the control and center panels. If a
   * caller is already registered at the card listener, its texts are set from the given action
   * and its alias list is refreshed.
   * 
   * Needs to be called from a thread executed by the FXThread.
   * 
   * @param calledFromAction The action providing body, header and help texts.
   * @param aliasFilterOption The option to filter aliases; if null the current option is kept.
   */
  public void init(CalledFromActionEnum calledFromAction, AliasListFactory.AliasFilterOption aliasFilterOption)
  {
    // Reset from the bundle on every init. setLabelText later replaces it with the header.
    this.title = resources.getString("dialog.title");
    
    // Null keeps the current filter option, which is SIGNATURE by default.
    if (aliasFilterOption != null)
    {
      this.aliasFilterOption = aliasFilterOption;
    }
    
    initButtons();

    initTable();

    initialize();

    BorderPane root = new BorderPane();

    root.setPadding(new Insets(10));

    scene = new Scene(root);

    // Escape requests closing. F1 opens helpPage, which stays null until setLabelText sets it.
    scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
    {

      @Override
      public void handle(KeyEvent t)
      {
        if (t.getCode() == KeyCode.ESCAPE)
        {
          dialogCloseRequested();
        }

        if (t.getCode() == KeyCode.F1)
        {
          showHelp(helpPage);
        }

      }
    });

    root.setBottom(buildControlPanel());

    root.setCenter(buildCenterPanel());

    // initialize(), called above, passes this dialog to setCurrentCaller, so the caller read here
    // is expected to be this instance. The cast requires a SignDialog, and calledFromAction must
    // not be null.
    if (BeaToolkitContext.getInstance().getCardListener().getCurrentCaller() != null)
    {
      SignDialog controller = (SignDialog) BeaToolkitContext.getInstance().getCardListener()
              .getCurrentCaller();
      controller.setLabelText(calledFromAction.getBody(), calledFromAction.getHeader(),
              calledFromAction.getHelp());
      controller.updateListView();
    }

  }


  /**
   * This method is used to return the preferred width of the dialog.
   * 
   * {@inheritDoc}
   */
  @Override
  protected double getWidth()
  {
    // Stored under the preference key "w", 800 when unset.
    return getPreferences().getDouble("w", 800.0d);
  }


  /**
   * This method is used to return the preferred height of the dialog.
   * 
   * {@inheritDoc}
   */
  @Override
  protected double getHeight()
  {
    // Stored under the preference key "h", 400 when unset.
    return getPreferences().getDouble("h", 400.0d);
  }


  /**
   * Creates and builds the control panel which consists in two differents panels.
   * 
   * @return The created (and build) BorderPane to return.
   */
  protected BorderPane buildControlPanel()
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


  /**
   * Creates and builds the center panel.
   * 
   */
  protected BorderPane buildCenterPanel()
  {
    // Build a padded border pane in the dialog's center.
    BorderPane result = new BorderPane();
    result.setPadding(new Insets(3));

    // Fill its top which a panel containing a header and a label.
    result.setTop(buildTopPanel());

    // Fill its center with the table.
    result.setCenter(aliasTable);

    // Fill its right panel with the token info button.
    result.setRight(buildRightPanel());

    return result;
  }


  /**
   * Builds and returns the topPanel.
   * 
   * @return The VBox which contains the header and the label.
   */
  protected VBox buildTopPanel()
  {
    VBox result = new VBox();
    result.setPadding(new Insets(5));
    result.setSpacing(5);

    lblHeader = new CSHeader();
    lblHeader.setText(resources.getString("lblHeader"));
    result.getChildren().add(lblHeader);

    lblBody = new CSLabel();
    lblBody.setText(resources.getString("lblBody"));

    result.getChildren().add(lblBody);

    return result;
  }


  protected VBox buildRightPanel()
  {
    VBox result = new VBox();
    result.setPadding(new Insets(5));
    result.setSpacing(10);

    result.getChildren().add(cmdShowTokenInfo);

    return result;
  }


  /**
   * Initializes the buttons.
   * 
   */
  protected void initButtons()
  {

    cmdOK = createButton("ok");
    cmdOK.setOnAction(event -> {
      selectAlias(getSelectedDisplayedAlias());
    });

    cmdCancel = createButton("cancel");
    cmdCancel.setOnAction(event -> {
      dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);
      hideDialog();
    });

    cmdHelp = createButton("help");
    cmdHelp.setOnAction(event -> {
      showHelp(helpPage);
    });

    cmdShowTokenInfo = createButton("cmdShowTokenInfo");
    cmdShowTokenInfo.setOnAction(event -> {
      showTokenInfo();
    });

  }


  /**
   * Initializes the table (Alias list).
   */
  protected void initTable()
  {
    aliasTable = new TableView<DisplayedAlias>();
    aliasTable.setId("tblAttachments");
    aliasTable.setPlaceholder(new Label(""));
    aliasTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    aliasTable.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
    aliasTable.setStyle("-fx-border-width:1 1 1 1; -fx-border-color:darkgrey; "
                               + "-fx-background-color:transparent; -fx-table-cell-border-color:transparent; -fx-cell-size:2.0em;");
    String value = resources.getString("tableColumn");
    TableColumn<DisplayedAlias, String> name = new TableColumn<>(value);

    // Column shows the label of the displayed alias
    name.setCellValueFactory(new PropertyValueFactory<DisplayedAlias, String>("label"));
    name.setPrefWidth(600.0);
    aliasTable.getColumns().add(name);
  }


  /**
   * Initializes the certificate cache, the table's row factory and handlers, and registers this
   * dialog at the card listener.
   */
  protected void initialize()
  {
    try
    {
      // On failure an alert is shown and the dialog is still built, with certificateCache left
      // null.
      certificateCache = new CertificateCache();
    } catch (IOException | GeneralSecurityException e1)
    {
      DialogFactory.getInstance().popAlert(WarningKey.DEFAULT, Alert.AlertType.ERROR);
    }

    // Replaces the empty placeholder set in initTable.
    aliasTable.setPlaceholder(new Label(resources.getString("placeholder")));

    aliasTable.setRowFactory(new Callback<TableView<DisplayedAlias>, TableRow<DisplayedAlias>>()
    {

      @Override
      public TableRow<DisplayedAlias> call(TableView<DisplayedAlias> tableView)
      {
        final TableRow<DisplayedAlias> row = new TableRow<DisplayedAlias>()
        {

          @Override
          protected void updateItem(DisplayedAlias item, boolean empty)
          {
            super.updateItem(item, empty);
            if (!empty)
            {
              // Empty rows are left unchanged. A row without an item is treated as
              // WRONG_KEY_USAGE, so it is drawn gray and disabled.
              setDisable(disableRow(this, this.getIndex(), false,
                                    (item != null) ? item.getValidity()
                                                   : DisplayedAlias.Validity.WRONG_KEY_USAGE));
            }
          }
        };

        return row;
      }
    });

    // select certificate by double click
    aliasTable.setOnMouseClicked(event -> {
      if (event.getClickCount() > 1)
      {
        final DisplayedAlias alias = getSelectedDisplayedAlias();
        if (alias != null && !isTokenDisabled(alias))
        {
          selectAlias(alias);
        }
      }

    });

    // select certificate by Enter-Key -
    aliasTable.setOnKeyPressed(event -> {
      if (event.getCode() == KeyCode.ENTER)
      {
        // Enter is ignored while OK is disabled, and then also requires the token not to be
        // disabled.
        if (!cmdOK.isDisable())
        {
          final DisplayedAlias alias = getSelectedDisplayedAlias();

          if (!isTokenDisabled(alias))
          {
            selectAlias(alias);
          }
        }
      }

    });

    aliasTable.getSelectionModel().selectedItemProperty()
            .addListener(new ChangeListener<Object>()
            {

              @Override
              public void changed(ObservableValue observable, Object oldValue, Object newValue)
              {
                changedSelection(observable, oldValue, newValue);
              }

            });

    // We execute the following code in the start as we may have missed the last card inserted
    // events

    if (BeaToolkitContext.getInstance().getCardListener().getKeyStore() != null)
    {
      onCardAdded(BeaToolkitContext.getInstance().getCardListener().getKeyStore());

    }

    // Registered last, once the table and its handlers exist.
    BeaToolkitContext.getInstance().getCardListener().setCurrentCaller(this);
  }


  /**
   * Method checks whether a token for signing is disabled, for example because of an expired
   * certificate
   * 
   * @param alias The requested alias
   * @return True if token is disabled
   * @throws NoSuchElementException If no certificate could found for the provided alias
   */
  protected boolean isTokenDisabled(DisplayedAlias alias) throws NoSuchElementException
  {
    // Stricter than the OK button: besides a VALID status the alias must not be expired. Double
    // click and Enter both go through this check.
    if (alias.getValidity() != DisplayedAlias.Validity.VALID)
    {
      return true;
    }

    return alias.isExpired();
  }


  /**
   * Callback for when the current selected item in the table has changed. In this case, we want to
   * enable of disable the OK Button according to the identity selected.
   */
  protected void changedSelection(ObservableValue obs, Object ov, Object nv)
  {
    // Token info becomes available for any selected alias, but OK only for a VALID alias,
    // whatever its expiry.
    DisplayedAlias alias = (DisplayedAlias) nv;
    cmdShowTokenInfo.setDisable(alias == null);
    cmdOK.setDisable(alias == null || alias.getValidity() != DisplayedAlias.Validity.VALID);
  }


  /**
   * Returns the title of the dialog.
   * 
   * {@inheritDoc}
   */
  @Override
  protected String getTitle()
  {
    return title;
  }


  /**
   * Methode which ensures the color of row items depend on certificate validity
   * 
   * @param pRow row to disable
   * @param pIndex index of the row
   * @param pDisableRow boolean if row should always be disabled
   * @param pStatus Validation status of the certificate
   * */
  protected boolean disableRow(TableRow<DisplayedAlias> pRow, int pIndex, boolean pDisableRow,
                               DisplayedAlias.Validity pStatus)
  {
    // Even rows are white and odd rows light blue, so index 3 gets the blue stripe. A non-VALID
    // status then overrides the stripe and the row is reported as disabled: EXPIRED is dark red,
    // NOT_YET_VALID orange, anything else dark gray.
    if (pIndex % 2 == 0)
    {
      pRow.setStyle("-fx-control-inner-background:white");
    } else
    {
      pRow.setStyle("-fx-control-inner-background:#ecf5f7");
    }

    boolean isToDisable = false;

    if (!pDisableRow)
    {
      pDisableRow = (pStatus != DisplayedAlias.Validity.VALID);
    }

    if (pDisableRow)
    {
      isToDisable = true;
      switch (pStatus)
      {
        case EXPIRED:
          pRow.setStyle("-fx-control-inner-background:darkred;-fx-accent: derive(-fx-control-inner-background, -40%);");
          break;
        case NOT_YET_VALID:
          pRow.setStyle("-fx-control-inner-background:orange;-fx-accent: derive(-fx-control-inner-background, -40%);");
          break;
        default:
          pRow.setStyle("-fx-control-inner-background:darkgray;-fx-accent: derive(-fx-control-inner-background, -40%);");
      }

    }
    return isToDisable;
  }


  /**
   * Method to get selected DisplayedAlias from aliasTable
   * 
   * @return selected item from aliasTable
   */
  protected DisplayedAlias getSelectedDisplayedAlias()
  {
    // The table's items list is allAlias itself, set in updateListView, so the selection index
    // maps straight into it. Returns null when no row is selected or no list is loaded.
    int index = aliasTable.getSelectionModel().getSelectedIndex();
    if (allAlias == null || index < 0)
    {
      return null;
    }
    return allAlias.get(index);
  }


  public void removeSoftKey()
  {
    DisplayedAlias selectedAlias = getSelectedDisplayedAlias();
    // Only soft keys, which have a cache entry, can be removed. Card aliases get an error alert.
    if (selectedAlias.getCacheEntry() == null)
    {
      DialogFactory.getInstance().popAlert(WarningKey.ERROR_DELETE_ENTRY, Alert.AlertType.ERROR);
    } else
    {
      certificateCache.removeAlias(selectedAlias);
      // Re-reads the alias list with the current keystore on the FX thread.
      onCardAdded(keystore);
    }
  }


  protected void selectAlias(DisplayedAlias alias)
  {
    log.info("alias: " + alias);
    if (alias == null)
    {
      return;
    }
    // Drops the always-on-top flag before any alert below is opened over this stage.
    stage.setAlwaysOnTop(false);

    CipherWorker worker = null;
    // Static, so it holds the last selection across all dialog instances. It is replaced on every
    // attempt and set to null when the certificate has expired.
    cryptoInformation = new LocalCryptoInformation();
    try
    {

      // An alias without a cache entry comes from the card keystore. One with an entry is a soft
      // key from the certificate cache.
      boolean isSmartcardUsed = alias.getCacheEntry() == null;

      worker = isSmartcardUsed ? CertificateCache.initializeSmartCardWorker(alias, keystore)
                               : certificateCache.initializeSoftKeyWorker(alias, true);
      cryptoInformation.setSmartcard(isSmartcardUsed);
      if (isSmartcardUsed)
      {
        cryptoInformation.setSignAlias(alias.getAlias());
        // Null when no matching alias is found or the keystore lookup fails.
        cryptoInformation.setCryptoAlias(findAliasForHardwareToken(alias));
      }

      X509Certificate certificate = worker.getCertificate(alias.getAlias());

      // Only notAfter is checked here. The OK button is enabled by validity alone, so an expired
      // certificate is first caught at this point. On expiry no result is set and the dialog stays
      // open.
      if (certificate != null && System.currentTimeMillis() > certificate.getNotAfter().getTime())
      {
        DialogFactory.getInstance().popAlert(WarningKey.CARD_EXPIRED_MSG, Alert.AlertType.ERROR);

        cryptoInformation = null;
        worker = null;
      }

      // Only this path sets CMD_OK and the result and closes the dialog. On the caught exceptions
      // an alert is shown and the dialog stays open.
      if (worker != null)
      {
        cryptoInformation.setCipherWorker(worker);

        dialogResult.setReason(DialogResult.Reason.CMD_OK);
        dialogResult.setResult(cryptoInformation);

        hideDialog();
      }

    } catch (IOException | CertificateException | KeyStoreException | NoSuchAlgorithmException
        | ParseException e)
    {
      log.error(e.getMessage(), e);
      DialogFactory.getInstance().popAlert(WarningKey.ERROR_NOT_SELECT_CERTIFICATE, Alert.AlertType.ERROR);
    }

  }


  /**
   * Method to find crypto alias for a given alias on a pCard keyStore
   * 
   * @param signAlias Selected sign alias
   * @return returns crypto alias
   */
  protected String findAliasForHardwareToken(DisplayedAlias signAlias)
  {
    try
    {
      // Read the card's crypto aliases. The first alias whose key lies on the same card as the sign
      // key, compared by card ID, is returned.
      List<DisplayedAlias> hardwareAlias = AliasListFactory.readAliasFromPCardKeyStore(AliasListFactory.AliasFilterOption.CRYPTO, keystore);

      OCFPrivateKey signKey = ((OCFPrivateKey) keystore.getKey(signAlias.getAlias(), null));

      for (DisplayedAlias displayedAlias : hardwareAlias)
      {
        OCFPrivateKey cryptoKey = ((OCFPrivateKey) keystore.getKey(displayedAlias.getAlias(), null));
        if (signKey.getCardService().getCard().getCardID() == cryptoKey.getCardService().getCard().getCardID())
        {
          return displayedAlias.getAlias();
        }
      }

    } catch (GeneralSecurityException | ParseException e)
    {
      log.error(e.toString(), e);
    }

    // Null when nothing matches or reading the keystore fails; the error is only logged.
    return null;

  }


  @FXML
  public void addSoftKey() throws UnrecoverableKeyException, NoSuchAlgorithmException
  {

    HandleNewSoftkey.HandleSoftKeyDialogResult dlgResult = HandleNewSoftkey.getInstance().getInitializedWorker();

    // A null worker is silent when the user cancelled and raises an alert otherwise.
    if (dlgResult.getWorker() == null)
    {
      if (!dlgResult.isCancelled())
      {
        DialogFactory.getInstance().popAlert(WarningKey.DEFAULT, Alert.AlertType.ERROR);
      }
    } else
    {
      certificateCache.addWorkerToCache(dlgResult.getWorker());
      updateListView();
    }

  }


  @FXML
  public void showTokenInfo()
  {
    if (getSelectedDisplayedAlias() == null)
    {
      return;
    }
    stage.setAlwaysOnTop(false);

    List<CertificateWrapper> certificatesForAlias = getCertificatesForAlias();

    DialogFactory.getInstance().showCertsForAlias(certificatesForAlias);

  }


  protected List<CertificateWrapper> getCertificatesForAlias()
  {
    DisplayedAlias selectedDisplayedAlias = getSelectedDisplayedAlias();

    boolean isUsedSmartcard = selectedDisplayedAlias.getCacheEntry() == null;

    List<CertificateWrapper> certs = new ArrayList<>();

    // A smart card yields only its sign certificate, tagged SIGN_USAGE. A soft key's certificate
    // is read from its file and tagged BOTH_USAGE. Failures are logged and leave the list empty.
    if (isUsedSmartcard)
    {
      findAliasForHardwareToken(selectedDisplayedAlias);

      try
      {

        X509Certificate signCertificate = (X509Certificate) keystore.getCertificate(selectedDisplayedAlias.getAlias());

        certs.add(new CertificateWrapper(Certificate.forX509(signCertificate),
                CertificateWrapper.UsageType.SIGN_USAGE));

      } catch (KeyStoreException | CertificateEncodingException | ParseException e)
      {
        log.error(e.toString(), e);
      }

    }

    else
    {
      try (FileInputStream fis = new FileInputStream(selectedDisplayedAlias.getCacheEntry()
              .getCertificateFile()))
      {

        CertificateFactory cf = CertificateFactory.getInstance("X509");

        X509Certificate certificate = (X509Certificate) cf.generateCertificate(fis);


        certs.add(new CertificateWrapper(Certificate.forX509(certificate),
                CertificateWrapper.UsageType.BOTH_USAGE));

      } catch (CertificateException | ParseException | IOException e)
      {
        log.error(e.toString(), e);

      }

    }

    return certs;
  }


  protected void updateListView()
  {
    int index = 0;
    // lookupAll returns Nodes matching the CSS type selector, hence the instanceof filter. The
    // index counts only rows.
    for (Node n : aliasTable.lookupAll("TableRow"))
    {
      if (n instanceof TableRow)
      {
        // Resets every rendered row to its plain striped style before reloading. The return value
        // is ignored, so the disabled state is set again by updateItem when the new items are
        // drawn.
        disableRow((TableRow) n, index, false, DisplayedAlias.Validity.VALID);
        index++;
      }
    }

    // OK and token info stay disabled until a row of the new list is selected. If reading fails,
    // the error is only logged and the table stays empty.
    aliasTable.getItems().clear();

    cmdOK.setDisable(true);
    cmdShowTokenInfo.setDisable(true);

    try
    {
      allAlias = FXCollections.observableList(AliasListFactory.readAliasFromPCardKeyStore(aliasFilterOption, keystore));

      aliasTable.setItems(allAlias);
    } catch (GeneralSecurityException | ParseException e)
    {
      log.error(e.toString(), e);

    }
  }


  /**
   * Callback invoked when a card is added. Stores the given keystore and refreshes the alias list
   * on the FX thread.
   */
  @Override
  public void onCardAdded(KeyStore keystore)
  {
    this.keystore = keystore;

    // The keystore is stored at once, but the list is reloaded on the FX thread, so this callback
    // can be made from any thread.
    Platform.runLater(() -> updateListView());

  }


  public KeyStore getKeyStore()
  {
    return keystore;
  }

  public AliasListFactory.AliasFilterOption getAliasFilterOption() {
    return aliasFilterOption;
  }


  public void setAliasFilterOption(AliasListFactory.AliasFilterOption newAliasFilterOption) {
    this.aliasFilterOption = newAliasFilterOption;
  }


  public void setLabelText(String body, String header, String help)
  {
    this.lblBody.setText(body);
    this.lblHeader.setText(header);
    // The header also becomes the dialog title.
    this.title = header;
    this.helpPage = help;
  }


  public DialogResult showDialog()
  {
    // Shown on the FX thread while the caller waits; the dialog result is read afterwards.
    FXPlatformExecutor.runAndWait(() -> {

      // With exactly one alias, its row is selected and focused up front so OK and Enter act on it
      // at once.
      if (aliasTable != null && CollectionUtils.isNotEmpty(aliasTable.getItems())
              && aliasTable.getItems().size() == ONE_ROW_IN_TABLE)
      {
        aliasTable.requestFocus();
        aliasTable.getSelectionModel().select(INDEX_OF_FIRST_ROW);
        aliasTable.getFocusModel().focus(INDEX_OF_FIRST_ROW);

      }
      showDialog(StageStyle.DECORATED, aliasTable, true, true);


    });

    return getDialogResult();
  }


}

/*
 * Shows a JavaFX dialog with a single-selection table of key aliases. The aliases come from the
 * card keystore that the card listener hands over, plus soft keys from a certificate cache. When a
 * valid alias is picked, the dialog sets a LocalCryptoInformation that holds a cipher worker as
 * its result. The constructor builds buttons, table and listeners first, then registers the dialog
 * as the card listener's current caller. From then on, onCardAdded stores each new keystore and
 * reloads the list on the JavaFX thread. Rows are coloured by certificate validity, and the OK
 * button follows the validity of the selected row.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.certificateCache.AliasListFactory;
import de.drariren.bea.beaToolkit.certificateCache.AliasListFactory.AliasFilterOption;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.certificateCache.CertificateCache;
import de.drariren.bea.beaToolkit.certificateCache.DisplayedAlias;
import de.drariren.bea.beaToolkit.certificateCache.DisplayedAlias.Validity;
import de.drariren.bea.beaToolkit.certificateCache.HandleNewSoftkey;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.DialogResult.Reason;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.ui.style.CSButton;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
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
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;
import javafx.util.Callback;

/** this dialog allows to select a certificate. */
public class SignDialog extends AbstractDialog implements PCardCaller {

    /** resource bundle for messages. */
    private static ResourceBundle resources = ResourceBundle.getBundle(SignDialog.class
      .getName());

    /** decides what alias should be shown in the list. */
    private AliasFilterOption aliasFilterOption = AliasFilterOption.SIGNATURE;

    /** table holds the list of alias. */
    TableView<DisplayedAlias> aliasTable;

    /** button showing the token information. */
    private CSButton cmdShowTokenInfo;
    /** body text. */
    private CSLabel lblBody;
    /** header text. */
    private CSHeader lblHeader;

    /**
     * Keystore last passed to onCardAdded, and null until then. It is the source for listing
     * aliases, building smart card workers, key lookups and removeSoftKey's reload.
     */
    private KeyStore keystore;

    /**
     * Cache of soft keys, created in initialize. It stays null when its constructor throws; in
     * that case an error alert is shown instead.
     */
    private CertificateCache certificateCache;

    /** list of available aliases. */
    ObservableList<DisplayedAlias> allAlias;

    /** stores cryptographic informations at run-time. */
    private static LocalCryptoInformation cryptoInformation;

    /**
     * Starts with the bundle's dialog title, is replaced by the header text in setLabelText, and
     * is what getTitle returns.
     */
    private String title = resources.getString("dialog.title");

    /**
     * Help identifier passed to showHelp by both F1 and the Help button; it is null until
     * setLabelText is called.
     */
    private String helpPage;

    /** @param calledFromAction defines the text, relative to the calling action. */
    public SignDialog(CalledFromActionEnum calledFromAction) {
        // The order matters: initialize wires listeners to cmdOK, cmdShowTokenInfo and aliasTable,
        // so initButtons and initTable must run first.
        super(resources);
        initButtons();
        initTable();
        initialize();

        BorderPane root = new BorderPane();
        root.setPadding(new Insets(10)); // CHECKSTYLE IGNORE MagicNumber
        scene = new Scene(root);

        // The scene-wide handler makes Escape request closing and F1 open the current help page,
        // whichever control has focus.
        scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                if (t.getCode() == KeyCode.ESCAPE) {
                    dialogCloseRequested();
                }
                if (t.getCode() == KeyCode.F1) {
                    showHelp(helpPage);
                }
            }
        });

        // buildCenterPanel creates lblHeader and lblBody, so it has to run before setLabelText
        // below writes to them.
        root.setBottom(buildControlPanel());
        root.setCenter(buildCenterPanel());

        // initialize has just registered this dialog as the current caller, so the cast expects
        // that caller to be a SignDialog. The texts chosen by the calling action are applied and
        // the list is reloaded.
        if (BeaToolkitContext.getInstance().getCardListener().getCurrentCaller() != null) {
            SignDialog controller =
                    (SignDialog) BeaToolkitContext.getInstance().getCardListener().getCurrentCaller();
            controller
              .setLabelText(calledFromAction.getBody(), calledFromAction.getHeader(), calledFromAction.getHelp());
            controller.updateListView();
        }
    }

    @Override
    protected double getWidth() {
        // Width comes from the dialog preferences under key "w", falling back to 800 when nothing
        // is stored.
        return getPreferences().getDouble("w", 800); // CHECKSTYLE IGNORE MagicNumber
    }

    @Override
    protected double getHeight() {
        // Height comes from the dialog preferences under key "h", falling back to 400.
        return getPreferences().getDouble("h", 400); // CHECKSTYLE IGNORE MagicNumber
    }

    /**
     * adds buttons to the dialog.
     * 
     * @return panel with the control buttons
     */
    private BorderPane buildControlPanel() {
        // OK and Cancel are centred with 15 pixel gaps, and Help sits alone at the right edge.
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
     * adds buttons and the list to the dialog.
     * 
     * @return panel, which is added to center of the dialog
     */
    private BorderPane buildCenterPanel() {
        // The header and body labels go on top, the alias table fills the centre, and the token
        // info button sits on the right.
        BorderPane result = new BorderPane();
        result.setPadding(new Insets(3)); // CHECKSTYLE IGNORE MagicNumber
        result.setTop(buildTopPanel());
        result.setCenter(aliasTable);
        result.setRight(buildRightPanel());
        return result;
    }

    /**
     * Adds the header and body labels to the panel.
     * 
     * @return panel
     */
    private VBox buildTopPanel() {
        VBox result = new VBox();
        result.setPadding(new Insets(5)); // CHECKSTYLE IGNORE MagicNumber
        result.setSpacing(5); // CHECKSTYLE IGNORE MagicNumber

        // These bundle texts are placeholders until setLabelText replaces them with the calling
        // action's texts.
        lblHeader = new CSHeader();
        lblHeader.setText(resources.getString("lblHeader"));
        result.getChildren().add(lblHeader);

        lblBody = new CSLabel();
        lblBody.setText(resources.getString("lblBody"));
        result.getChildren().add(lblBody);

        return result;
    }

    /**
     * Creates buttons on the right side of the panel.
     * 
     * @return panel
     */
    private VBox buildRightPanel() {

        VBox result = new VBox();
        result.setPadding(new Insets(5)); // CHECKSTYLE IGNORE MagicNumber
        result.setSpacing(10); // CHECKSTYLE IGNORE MagicNumber

        result.getChildren().add(cmdShowTokenInfo);
        return result;
    }

    /** predefines the control button. */
    private void initButtons() {
        // selectAlias returns at once on null, so OK does nothing when no row is selected.
        cmdOK = createButton("ok");
        cmdOK.setOnAction(event -> selectAlias(getSelectedDisplayedAlias()));

        cmdCancel = createButton("cancel");
        // The reason is recorded before hiding so that showDialog returns CMD_CANCEL through
        // getDialogResult.
        cmdCancel.setOnAction(event -> {
            dialogResult.setReason(Reason.CMD_CANCEL);
            hideDialog();
        });

        cmdHelp = createButton("help");
        // Help stays disabled unless the system property beaServerHelpUrl is set.
        cmdHelp.setDisable(System.getProperty("beaServerHelpUrl") == null);
        cmdHelp.setOnAction(event -> showHelp(helpPage));

        cmdShowTokenInfo = createButton("cmdShowTokenInfo");
        cmdShowTokenInfo.setOnAction(event -> showTokenInfo());

    }

    /** predefines the object relational table. */
    private void initTable() {
        // Single selection keeps getSelectedIndex pointing at exactly one entry of allAlias. The
        // empty placeholder is replaced with a bundle text in initialize.
        aliasTable = new TableView<DisplayedAlias>();
        aliasTable.setId("tblAttachments");
        aliasTable.setPlaceholder(new Label(""));
        aliasTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        aliasTable.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
        aliasTable
          .setStyle(
            "-fx-border-width:1 1 1 1; -fx-border-color:darkgrey; -fx-background-color:transparent;"
                    + " -fx-table-cell-border-color:transparent; -fx-cell-size:2.0em;");

        String value = resources.getString("tableColumn");
        TableColumn<DisplayedAlias, String> name = new TableColumn<DisplayedAlias, String>(value);
        // PropertyValueFactory reads each DisplayedAlias's "label" property, or its getter, by
        // reflection.
        name.setCellValueFactory(new PropertyValueFactory<DisplayedAlias, String>("label"));
        name.setPrefWidth(600);

        aliasTable.getColumns().add(name);
    }

    /** initialize aliasTable so it looks like in dialog. */
    private void initialize() {
        try {
            // A failed cache construction only pops an alert in a new thread; the rest of the
            // dialog is still built.
            certificateCache = new CertificateCache();
        } catch (IOException | GeneralSecurityException e1) {
            DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.DEFAULT, AlertType.ERROR);
        }

        // styles the row depending on certificate validation date
        // color indicates is certificate is currently valid
        aliasTable.setPlaceholder(new Label(resources.getString("placeholder")));

        // Every row made by the factory listens to this list, so any change to it restyles all
        // existing rows at once.
        final ObservableList<Integer> styledRowIndices = FXCollections.observableArrayList();

        // Rows are recycled as the table scrolls, so styling is recomputed whenever a row's index
        // changes rather than once per alias.
        aliasTable.setRowFactory(new Callback<TableView<DisplayedAlias>, TableRow<DisplayedAlias>>() {
            @Override
            public TableRow<DisplayedAlias> call(final TableView<DisplayedAlias> tableView) {
                final TableRow<DisplayedAlias> row = new TableRow<DisplayedAlias>();
                row.indexProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                        updateStyleClass(row);
                    }
                });
                styledRowIndices.addListener(new ListChangeListener<Integer>() {
                    @Override
                    public void onChanged(javafx.collections.ListChangeListener.Change<? extends Integer> change) {
                        updateStyleClass(row);
                    }
                });
                return row;
            }

            // Runs under the aliasTable lock and skips rows whose index is -1 or past the end of
            // allAlias, which are empty filler rows. For example, with 3 aliases and 8 visible
            // rows, rows 3 to 7 are left untouched. For real rows, the alias's disabled flag is
            // set from disableRow, which also applies the colour.
            final void updateStyleClass(final TableRow<DisplayedAlias> row) {
                synchronized (aliasTable) {
                    if (row.getIndex() >= 0 && row.getIndex() < allAlias.size()) {

                        DisplayedAlias alias = allAlias.get(row.getIndex());
                        alias.setDisabled(disableRow(row, row.getIndex(), alias.isExpired(), alias.getValidity()));
                    }
                }
            }
        });

        // A double click counts only while OK is enabled, so it cannot select an alias whose
        // validity is not VALID.
        aliasTable.setOnMouseClicked((final MouseEvent event) -> {
            if (event.getClickCount() > 1 && !cmdOK.isDisable()) {
                selectAlias(getSelectedDisplayedAlias());
            }
        });

        // Enter behaves like OK under the same enabled check as the double click.
        aliasTable.setOnKeyPressed((final KeyEvent event) -> {
            if (event.getCode() == KeyCode.ENTER && !cmdOK.isDisable()) {
                selectAlias(getSelectedDisplayedAlias());
            }
        });

        // Any selection enables token info, but OK needs Validity.VALID. Selecting an EXPIRED
        // alias, for example, lets the user view its certificate but not confirm it.
        aliasTable.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                cmdShowTokenInfo.setDisable(newValue == null);
                DisplayedAlias alias = (DisplayedAlias) newValue;
                cmdOK.setDisable(alias == null || alias.getValidity() != Validity.VALID);
            }
        });

        // A keystore already known to the card listener is loaded immediately. The actual refresh
        // is queued by onCardAdded.
        if (BeaToolkitContext.getInstance().getCardListener().getKeyStore() != null) {
            onCardAdded(BeaToolkitContext.getInstance().getCardListener().getKeyStore());
        }

        // After this call the card listener delivers keystore changes to this dialog through
        // onCardAdded.
        BeaToolkitContext.getInstance().getCardListener().setCurrentCaller(this);
    }

    @Override
    protected String getTitle() {
        return title;

    }

    /**
     * Sets zebra colouring from the index parity, white for even rows and pale blue for odd ones.
     * A false disableRow flag is recomputed as validity != VALID. A disabled row is recoloured
     * darkred when EXPIRED, orange when NOT_YET_VALID, and darkgray otherwise, including VALID
     * with the expired flag set. The method returns whether the row ended up disabled. Examples:
     * index 2, false, VALID gives a white row and false; index 3, false, NOT_YET_VALID gives an
     * orange row and true.
     */
    final boolean disableRow(TableRow<DisplayedAlias> row, int index, boolean disableRow, Validity validity) {
        if (index % 2 == 0) { // CHECKSTYLE IGNORE MagicNumber
            row.setStyle("-fx-control-inner-background:white");
        } else {
            row.setStyle("-fx-control-inner-background:#ecf5f7");
        }
        boolean disabled = false;
        if (!disableRow) {
            disableRow = validity != Validity.VALID;
        }
        if (disableRow) {
            disabled = true;

            switch (validity) {
                case EXPIRED:
                    row.setStyle("-fx-control-inner-background:darkred;" + "-fx-accent: "
                                 + "derive(-fx-control-inner-"
                                 + "background, -40%);");
                    break;
                case NOT_YET_VALID:
                    row.setStyle("-fx-control-inner-background:orange;" + "-fx-accent: derive(-fx-control-inner"
                                 + "-background, -40%);");
                    break;
                default:
                    row.setStyle("-fx-control-inner-background:darkgray;" + "-fx-accent: derive(-fx-control-inner"
                                 + "-background, -40%);");
                    break;
            }
        }
        return disabled;

    }

    /** @return selected element of table, or null if nothing is selected. */
    private DisplayedAlias getSelectedDisplayedAlias() {
        // The table's items are allAlias itself, so the selected index maps straight into that
        // list; -1 means nothing is selected.
        int selectedIndex = aliasTable.getSelectionModel().getSelectedIndex();
        return selectedIndex < 0 ? null : allAlias.get(selectedIndex);
    }

    /**
     * Removes soft key.
     */
    public void removeSoftKey() {

        // Expects a selected alias. A null cache entry marks a smart card alias, which cannot be
        // removed from the cache, so an alert is shown instead. Otherwise the entry is removed and
        // the list is reloaded from the current keystore.
        DisplayedAlias selectedAlias = getSelectedDisplayedAlias();
        if (selectedAlias.getCacheEntry() == null) {
            DialogFactory.getInstance()
              .popAlert(StartType.IN_NEW_THREAD, WarningKey.ERROR_DELETE_ENTRY, AlertType.ERROR);
        } else {
            certificateCache.removeAlias(selectedAlias);
            onCardAdded(keystore);
        }
    }

    /**
     * Selects the current alias.
     * 
     * @param alias alias
     */
    private void selectAlias(DisplayedAlias alias) {
        LOG.info("alias: " + alias);
        if (alias == null) {
            return;
        }

        // The always-on-top flag is dropped before workers and alerts may open further windows
        // over this stage.
        stage.setAlwaysOnTop(false);
        CipherWorker worker = null;

        // The static information object is replaced on every attempt and is nulled again if the
        // certificate turns out to be expired.
        cryptoInformation = new LocalCryptoInformation();
        try {
            // A missing cache entry means the alias lives on the smart card keystore; otherwise a
            // soft key worker is built from the cache.
            boolean isSmartcardUsed = alias.getCacheEntry() == null;
            worker =
                    isSmartcardUsed ? CertificateCache.initializeSmartCardWorker(alias, keystore) : certificateCache
                      .initializeSoftKeyWorker(alias, true);

            cryptoInformation.setSmartcard(isSmartcardUsed);

            // Smart card selections record the signing alias and the crypto alias found on the
            // same card. Soft keys set neither.
            if (isSmartcardUsed) {
                cryptoInformation.setSignAlias(alias.getAlias());
                cryptoInformation.setCryptoAlias(findAliasForHardwareToken(alias));
            }

            X509Certificate certificate = worker.getCertificate(alias.getAlias());
            // If the certificate's notAfter time has passed, an alert is shown and both objects
            // are nulled. No result is set and the dialog stays open for another choice.
            if ((certificate != null) && System.currentTimeMillis() > certificate.getNotAfter().getTime()) {
                DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.CARD_EXPIRED_MSG,
                                                     AlertType.ERROR);
                cryptoInformation = null;
                worker = null;
            }

            // On success the reason and result are set before hiding, so showDialog's caller
            // receives CMD_OK with the crypto information.
            if (worker != null) {
                cryptoInformation.setCipherWorker(worker);

                dialogResult.setReason(Reason.CMD_OK);
                dialogResult.setResult(cryptoInformation);
                hideDialog();
            }
        } catch (IOException | CertificateException | KeyStoreException | NoSuchAlgorithmException
                | ParseException e) {
            // On failure the error is logged and an alert shown, and the dialog stays open with
            // the previous result untouched.
            LOG.error(e.getMessage(), e);
            DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.ERROR_NOT_SELECT_CERTIFICATE,
                                                 AlertType.ERROR);
        }
    }

    /**
     * Returns the alias of the crypto key that matches the signAlias.
     * 
     * @param signAlias the signing alias
     * @return the alias of the crypto alias matching the signAlias
     */
    private String findAliasForHardwareToken(DisplayedAlias signAlias) {
        // get signKey
        try {
            // Lists the CRYPTO-filtered aliases of the same keystore and returns the first one
            // whose private key reports the same card ID as the signing key. It returns null when
            // none matches or when key access throws. Keys are read with a null password.
            List<DisplayedAlias> hardwareAlias =
                    AliasListFactory.readAliasFromPCardKeyStore(AliasFilterOption.CRYPTO, keystore);
            OCFPrivateKey signKey = (OCFPrivateKey) keystore.getKey(signAlias.getAlias(), null);
            OCFPrivateKey cryptoKey;
            for (DisplayedAlias displayedAlias : hardwareAlias) {
                cryptoKey = (OCFPrivateKey) keystore.getKey(displayedAlias.getAlias(), null);
                if (signKey.getCardService().getCard().getCardID() == cryptoKey.getCardService().getCard().getCardID()) {
                    return displayedAlias.getAlias();
                }
            }
        } catch (GeneralSecurityException | ParseException e) {
            LOG.error(e.toString(), e);
        }
        return null;
    }

    /**
     * Opens a dialog to add a soft key and refreshes the list of available keys.
     * 
     * @throws NoSuchAlgorithmException if the key algorithm is not available
     * @throws UnrecoverableKeyException if the key cannot be recovered
     */
    @FXML
    public void addSoftKey() throws UnrecoverableKeyException, NoSuchAlgorithmException {

        // A null worker means the soft key dialog failed or was cancelled; an alert appears only
        // when it was not cancelled. A new worker is added to the cache and the list is rebuilt.
        HandleNewSoftkey.HandleSoftKeyDialogResult dlgResult = HandleNewSoftkey.getInstance().getInitializedWorker();
        if (dlgResult.getWorker() == null) {
            if (!dlgResult.isCancelled()) {
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.DEFAULT, AlertType.ERROR);
            }
        } else {
            certificateCache.addWorkerToCache(dlgResult.getWorker());
            updateListView();
        }
    }

    /**
     * Opens the details of a displayed alias containing the certificate information like validity and usage of the key.
     */
    @FXML
    public void showTokenInfo() {

        // The always-on-top flag is dropped first, then the selected alias's certificates are
        // handed to the certificate details view.
        stage.setAlwaysOnTop(false);
        List<CertificateWrapper> certificatesForAlias = getCertificatesForAlias();

        DialogFactory.getInstance().showCertsForAlias(certificatesForAlias);
    }

    /**
     * Returns X509Certificates of the selected alias.
     * 
     * @return list of certificates
     */
    private List<CertificateWrapper> getCertificatesForAlias() {
        DisplayedAlias selectedDisplayedAlias = getSelectedDisplayedAlias();
        // Expects a selection, which holds because the token info button is disabled when none is
        // made. Smart card aliases yield the keystore's certificate tagged SIGN_USAGE. Soft keys
        // parse their certificate file as X.509 and tag it BOTH_USAGE. Errors are logged and leave
        // the list empty.
        boolean isUsedSmartcard = selectedDisplayedAlias.getCacheEntry() == null;
        List<CertificateWrapper> certs = new ArrayList<CertificateWrapper>();
        if (isUsedSmartcard) {
            findAliasForHardwareToken(selectedDisplayedAlias);
            try {
                X509Certificate signCertificate =
                        (X509Certificate) keystore.getCertificate(selectedDisplayedAlias.getAlias());

                certs.add(new CertificateWrapper(Certificate.forX509(signCertificate),
                        CertificateWrapper.UsageType.SIGN_USAGE));

            } catch (KeyStoreException | CertificateEncodingException | ParseException e) {
                LOG.error(e.toString(), e);
            }

        } else {
            try {
                try (FileInputStream fis = new FileInputStream(selectedDisplayedAlias.getCacheEntry()
                  .getCertificateFile())) {
                    X509Certificate certificate =
                            (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(fis);

                    certs.add(new CertificateWrapper(Certificate.forX509(certificate),
                            CertificateWrapper.UsageType.BOTH_USAGE));
                }
            } catch (CertificateException | ParseException | IOException e) {
                LOG.error(e.toString(), e);
            }
        }
        return certs;
    }

    /** load available alias in matching list. */
    private void updateListView() {
        // Existing TableRow nodes are first reset to plain zebra colours, since passing VALID with
        // false disables none of them. Then the items are cleared and both buttons are disabled
        // because the selection is gone. Finally allAlias is reloaded with the current filter
        // option; if reading fails, the table stays empty.
        int index = 0;
        for (Node n : aliasTable.lookupAll("TableRow")) {
            if (n instanceof TableRow) {
                // The index counts rows in lookup order, so the colour alternates across the rows
                // as they are found.
                disableRow((TableRow<DisplayedAlias>) n, index, false, Validity.VALID);
                index++;
            }
        }

        aliasTable.getItems().clear();
        cmdOK.setDisable(true);
        cmdShowTokenInfo.setDisable(true);
        try {
            allAlias = FXCollections.observableList(AliasListFactory.readAliasFromPCardKeyStore(aliasFilterOption,
                    keystore));
            aliasTable.setItems(allAlias);
        } catch (GeneralSecurityException | ParseException e) {
            LOG.error(e.toString(), e);
        }
    }

    /**
     * The keystore is stored at once, but the list refresh is posted with Platform.runLater
     * because it changes JavaFX controls, which must happen on the application thread.
     */
    public void onCardAdded(KeyStore keystore) {
        this.keystore = keystore;
        Platform.runLater(() -> {
            updateListView();
        });

    }

    /**
     * Returns the keystore last delivered by onCardAdded, or null if none has arrived.
     */
    public KeyStore getKeyStore() {
        return keystore;
    }

    /** @return the aliasFilterOption */
    public AliasFilterOption getAliasFilterOption() {
        return aliasFilterOption;
    }

    /**
     * @param newAliasFilterOption to be sets as aliasFilterOption
     */
    public void setAliasFilterOption(AliasFilterOption newAliasFilterOption) {
        // The new filter takes effect on the next updateListView, for example after the next
        // onCardAdded.
        this.aliasFilterOption = newAliasFilterOption;
    }

    /**
     * Updates the displayed texts of the dialog with the given ones.
     * 
     * @param body text in body
     * @param header text in header
     * @param help help identifier
     */
    public void setLabelText(String body, String header, String help) {
        // The header doubles as the window title through getTitle, and the help identifier is used
        // by F1 and the Help button.
        lblBody.setText(body);
        lblHeader.setText(header);
        title = header;
        this.helpPage = help;
    }

    /**
     * IN_CURRENT_THREAD shows the dialog directly. Otherwise showing is posted to the JavaFX
     * thread and this thread waits on the latch until that showDialog call has returned. If the
     * wait is interrupted, the exception is logged and the current result is returned anyway.
     */
    public DialogResult showDialog(StartType startType) {
        if (startType == StartType.IN_CURRENT_THREAD) {
            showDialog(StageStyle.DECORATED, aliasTable, true, true);
        } else {
            CountDownLatch latch = new CountDownLatch(1);

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    showDialog(StageStyle.DECORATED, aliasTable, true, true);
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (Exception ex) {
                LOG.error(ex.getMessage(), ex);
            }
        }

        return getDialogResult();
    }
}

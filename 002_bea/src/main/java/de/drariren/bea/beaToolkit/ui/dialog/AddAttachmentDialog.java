/*
 * A JavaFX dialog in which the user prepares a batch of files for attachment. Files with
 * blacklisted suffixes are dropped, and so are files that are the signature file of another entry.
 * The rest are listed with their signature status, and the dialog checks count and size against
 * the configured limits. On OK it writes the chosen type, alias and signature handling into every
 * entry and returns the entries through the dialog result. The constructor must build every
 * control and load the limits before the entries are set, because setting them triggers the size
 * check. The public showDialog blocks its caller until the FX thread has run the inherited display
 * call.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.drariren.bea.beaToolkit.cache.AttachmentCacheEntry;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.style.CSButton;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.bea.beaToolkit.ui.style.CSTextField;
import de.drariren.bea.beaToolkit.util.SizeConvertUtil;
import de.drariren.bea.beaToolkit.validator.SignatureValidationResult;
import de.drariren.bea.clientSecurity.ui.AttachmentCacheEntryWrapper;
import de.drariren.bea.clientSecurity.util.Configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;
import javafx.util.Callback;
import javafx.util.StringConverter;

import org.apache.commons.lang3.StringUtils;

public class AddAttachmentDialog extends AbstractDialog {


    /**
     * Loaded once per class and keyed by the class name. SignatureUsage.toString also reads its
     * display texts from this bundle.
     */
    private static ResourceBundle resources = ResourceBundle.getBundle(AddAttachmentDialog.class.getName());

    private static final String NEW_LINE = "\r\n";

    /**
     * Reserve added to the size total once per entry whenever an external signature is used or a
     * new one is to be created.
     */
    private static final int DEFAULT_SIGNATURE_SIZE_KB = 2048;
    /**
     * Maximum number of characters the alias field accepts.
     */
    private static final int MAX_LEN = 255;
    /**
     * Maximum number of blocked file names listed by name in the suffix alert; any further ones
     * are only counted.
     */
    private static final int MAX_COUNT = 5;
    /**
     * Forbidden suffixes, given with or without a leading dot. initBlackList never leaves this
     * null.
     */
    private List<String> blackList;
    private CSButton cmdStatusDetails;
    private CSTextField txtAlias;
    private TableView<AttachmentCacheEntryWrapper> tblAttachments;
    private ComboBox<SignatureUsage> cboSignatureUsage;
    private ComboBox<AttachmentDTO.AttachmentTypeDTO> cboAttachmentType;
    private ObservableList<AttachmentCacheEntryWrapper> allEntries;
    /**
     * Set to true in setAllCacheEntries once any entry has a signature name, and never reset. The
     * signature-usage cells read it to grey out the external option.
     */
    private boolean containsExternalSignatures = false;
    /**
     * Recomputed from scratch by every updateSizeInfos call. After the KB conversion it also
     * includes existingFileSize.
     */
    private long completeFileSize = 0;
    private int completeFileCount = 0;
    private long existingFileSize = 0;
    private int existingFileCount = 0;
    /**
     * Limits read by initConfig. They stay 0 if loading fails.
     */
    private int maxFileCount = 0;
    private long maxFileSize = 0;
    private String sessionID;
    private CSLabel lblPath;
    private CSLabel lblCountFiles;
    private CSLabel lblCountFileSize;
    private CSLabel lblExistingFileSize;
    private CSLabel lblExistingFiles;

    public AddAttachmentDialog(List<AttachmentCacheEntryWrapper> inputList,
                               int existingFileCount,
                               long existingFileSize,
                               String sessionID) {
        // The shared bundle goes to the base class, which uses it for button texts such as those
        // created by createButton.
        super(resources);
        this.existingFileCount = existingFileCount;
        this.existingFileSize = existingFileSize;
        // sessionID must be set before initBlackList and initConfig, which read the session's
        // Configuration.
        this.sessionID = sessionID;
        initBlackList();
        // The table, buttons, alias field and combo boxes must exist before the build methods
        // below place them into panels.
        initTblAttachments();
        initCommands();
        initComboBoxes();

        final BorderPane root = new BorderPane();
        root.setPadding(new Insets(10));
        scene = new Scene(root);

        // Escape closes the dialog like Cancel, and F1 opens the help, anywhere in the scene.
        scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(final KeyEvent t) {
                if (t.getCode() == KeyCode.ESCAPE) {
                    dialogCloseRequested();
                }
                if (t.getCode() == KeyCode.F1) {
                    showHelp();
                }
            }
        });

        root.setBottom(buildControlPanel());
        root.setCenter(buildCenterPanel());

        // Limits are loaded before the entries are set, so the first size check compares against
        // real values and not against 0.
        initConfig();
        // FXCollections.observableList is backed by inputList, so the entries removed by the
        // checks also disappear from the caller's list.
        setAllCacheEntries(FXCollections.observableList(inputList));

    }

    /** @see AbstractDialog#getWidth() */
    @Override
    protected double getWidth() {
        // Width is taken from the stored preference "w", with 800 when nothing is stored; height
        // works the same way with "h" and 600.
        return getPreferences().getDouble("w", 800);
    }

    /** @see AbstractDialog#getHeight() */
    @Override
    protected double getHeight() {
        return getPreferences().getDouble("h", 600);
    }

    /** Die Liste laden, die definiert welche Erweiterungen verboten sind */
    private void initBlackList() {
        blackList = new ArrayList<>();
        // Anything other than a List leaves the blacklist empty. Non-String elements are skipped
        // silently.
        final Object objectList = Configuration.getInstance(sessionID).getConfiguration(Configuration.ConfigurationEnum.ATTACHMENT_BLACKLIST);
        if (objectList instanceof List) {
            for (final Object object : (List) objectList) {
                if (object instanceof String) {
                    blackList.add((String) object);
                }
            }
        }
    }

    /**
     * Baut den Dialogbereich auf.
     * @return der Dialogbereich
     */
    private BorderPane buildCenterPanel() {

        final BorderPane result = new BorderPane();
        result.setPadding(new Insets(3, 3, 3, 3));
        result.setTop(buildTitlePanel());
        result.setBottom(buildBottomPanel());
        // The table takes all remaining space between the title area and the alias/type/signature
        // grid.
        result.setCenter(tblAttachments);
        return result;

    }

    /**
     * Baut den Bereich am oberen Rand auf.
     * @return der Dialogbereich
     */
    private VBox buildTitlePanel() {

        final VBox result = new VBox();
        result.setPadding(new Insets(3, 3, 3, 3));
        final CSHeader lblHeader = new CSHeader();
        lblHeader.setText(resources.getString("lblHeader"));
        result.getChildren().add(lblHeader);
        final CSLabel lblHint = new CSLabel();
        lblHint.setText(resources.getString("lblHint"));
        result.getChildren().add(lblHint);
        // An empty label serves as a vertical spacer before the path and the existing-file lines.
        result.getChildren().add(new Label(""));

        // lblPath and the two existing-file labels are fields because setAllCacheEntries and
        // updateSizeInfos rewrite their texts later.
        lblPath = new CSLabel();
        lblPath.setText(resources.getString("lblPath"));
        result.getChildren().add(lblPath);

        lblExistingFiles = new CSLabel();
        lblExistingFiles.setText(resources.getString("lblExisitingFiles"));
        result.getChildren().add(lblExistingFiles);

        lblExistingFileSize = new CSLabel();
        lblExistingFileSize.setText(resources.getString("lblExisitingFileSize"));
        result.getChildren().add(lblExistingFileSize);


        return result;

    }

    /**
     * Baut den Bereich am unteren Rand auf.
     * @return der Dialogbereich
     */
    private GridPane buildBottomPanel() {

        final GridPane gridpane = new GridPane();
        gridpane.setPadding(new Insets(3, 3, 3, 3));
        gridpane.setVgap(3);

        final CSLabel lblAlias = new CSLabel();
        lblAlias.setText(resources.getString("lblAlias"));
        gridpane.add(lblAlias, 0, 0);

        // txtAlias was created in initCommands; only its width is set here.
        txtAlias.setPrefColumnCount(30);
        gridpane.add(txtAlias, 1, 0);

        final CSLabel lblAttachmentType = new CSLabel();
        lblAttachmentType.setText(resources.getString("lblAttachmentType"));
        gridpane.add(lblAttachmentType, 0, 1);

        // Sets the value and converter again for the combo prepared in initComboBoxes. fromString
        // returns null when no display name matches.
        cboAttachmentType.setValue(AttachmentDTO.AttachmentTypeDTO.ATTACHMENT);
        cboAttachmentType.setConverter(new StringConverter<AttachmentDTO.AttachmentTypeDTO>() {
            @Override
            public String toString(AttachmentDTO.AttachmentTypeDTO object) {
                return object.getDisplayName();
            }

            @Override
            public AttachmentDTO.AttachmentTypeDTO fromString(String string) {
                AttachmentDTO.AttachmentTypeDTO result = null;
                for (AttachmentDTO.AttachmentTypeDTO dto : AttachmentDTO.AttachmentTypeDTO.values()) {
                    if (string.equalsIgnoreCase(dto.getDisplayName())) {
                        result = dto;
                        break;
                    }
                }
                return result;
            }
        });
        gridpane.add(cboAttachmentType, 1, 1);


        final CSLabel lblSignatureUsage = new CSLabel();
        lblSignatureUsage.setText(resources.getString("lblSignatureUsage"));
        gridpane.add(lblSignatureUsage, 0, 2);

        // Items are set again from all SignatureUsage values, in enum order: external, new,
        // unsigned.
        cboSignatureUsage.getItems().setAll(SignatureUsage.values());


        // Cells are rendered only when the popup is shown, so they see the
        // containsExternalSignatures value from the loaded entries. Without external signatures
        // the external option is greyed out and disabled.
        cboSignatureUsage.setCellFactory(listView -> {
            return new ListCell<SignatureUsage>() {
                @Override protected void updateItem(final SignatureUsage item, final boolean empty) {
                    if (item != null) {
                        super.updateItem(item, empty);
                        setText(item.toString());
                        if (!containsExternalSignatures) {
                            if (item == SignatureUsage.USE_EXTERNAL) {
                                setDisable(true);
                                setStyle("-fx-background-color: #F2F2F2; -fx-text-fill: darkgray;");
                            }
                        }
                    }
                }
            };
        });


        gridpane.add(cboSignatureUsage, 1, 2);

        // The count and size labels start with their bundle texts; updateSizeInfos replaces those
        // texts with current totals and colours.
        lblCountFiles = new CSLabel();
        lblCountFiles.setText(resources.getString("lblCountFiles"));
        gridpane.add(lblCountFiles, 0, 3);

        lblCountFileSize = new CSLabel();
        lblCountFileSize.setText(resources.getString("lblCountFileSize"));
        gridpane.add(lblCountFileSize, 0, 4);

        return gridpane;

    }

    /**
     * Baut den Bereich am unteren Rand mit den Buttons auf.
     * @return der Dialogbereich
     */
    private BorderPane buildControlPanel() {

        final BorderPane pane = new BorderPane();

        // OK, Cancel and status details are centred with 15 px gaps; Help sits on its own at the
        // right edge.
        final FlowPane center = new FlowPane(15, 15);
        center.setAlignment(Pos.CENTER);
        center.getChildren().add(cmdOK);
        center.getChildren().add(cmdCancel);
        center.getChildren().add(cmdStatusDetails);
        pane.setCenter(center);

        pane.setRight(cmdHelp);

        return pane;

    }

    /** @see AbstractDialog#initCommands() */
    @Override
    protected void initCommands() {
        cmdOK = createButton("ok");
        cmdOK.setOnAction(event -> okClicked());
        cmdCancel = createButton("cancel");
        cmdCancel.setOnAction(event -> dialogCloseRequested());
        cmdHelp = createButton("help");
        // Help stays disabled unless the system property beaServerHelpUrl is set.
        cmdHelp.setDisable(System.getProperty("beaServerHelpUrl") == null);
        cmdHelp.setOnAction(event -> showHelp());
        cmdStatusDetails = createButton("cmdStatusDetails");
        // Enabled only by the table selection listener, and only for a row whose validation result
        // is not NONE.
        cmdStatusDetails.setDisable(true);
        cmdStatusDetails.setOnAction(event -> {
            // Dropping always-on-top lets the protocol window appear in front of this dialog.
            stage.setAlwaysOnTop(false);
            // Reads the validation protocol of the selected row as HTML; the button is enabled
            // only while such a row is selected.
            final String html = tblAttachments.selectionModelProperty().get().getSelectedItem().
                                        getSignatureValidationResult().getValidationContentHTML();
            DialogFactory.getInstance().showHTML(resources.getString("protocol"), html);
        });

        txtAlias = new CSTextField();
        // Pressing Enter in the alias field takes the same path as the OK button.
        txtAlias.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                okClicked();
            }
        });
        txtAlias.setMaxLength(MAX_LEN);
    }

    /**
     * Validates again, applies the dialog choices to every entry and closes with CMD_OK. It may
     * first ask whether to drop signatures that are not qualified.
     */
    private void okClicked() {
        // Files may have changed on disk since loading, so the size check runs again. If a limit
        // is exceeded or a file changed, it returns and the dialog stays open.
        if (updateSizeInfos(allEntries)) {
            return;
        }
        List<String> notQesSignatures = new ArrayList<>();
        boolean cancelClosing = false;
        final List<AttachmentCacheEntry> result = new ArrayList<>();
        for (final AttachmentCacheEntryWrapper wrapperEntry : allEntries) {
            // Every entry gets the same type and alias. These settings are written into the
            // entries before any confirmation.
            wrapperEntry.getAttachmentCacheEntry().setType(cboAttachmentType.getSelectionModel().getSelectedItem());
            wrapperEntry.getAttachmentCacheEntry().setAlias(txtAlias.getText());
            // External: keep the loaded signature and create none. An entry whose status is
            // "Fehlgeschlagen" loses its signature. For a Schriftsatz, signatures that are not qES
            // are collected by name for the warning.
            if (cboSignatureUsage.getSelectionModel().getSelectedItem() == SignatureUsage.USE_EXTERNAL) {
                wrapperEntry.getAttachmentCacheEntry().setCreateSignature(false);
                if ("Fehlgeschlagen".equalsIgnoreCase(wrapperEntry.getStatus())) {
                    wrapperEntry.getAttachmentCacheEntry().setSignature(null);
                } else if (cboAttachmentType.getSelectionModel().getSelectedItem() == AttachmentDTO.AttachmentTypeDTO.SCHRIFTSATZ && !wrapperEntry.getSignatureValidationResult().isqES()) {
                    notQesSignatures.add(wrapperEntry.getSignatureName());
                }
            } else if (cboSignatureUsage.getSelectionModel().getSelectedItem() == SignatureUsage.CREATE_NEW) {
                wrapperEntry.getAttachmentCacheEntry().setSignature(null);
                wrapperEntry.getAttachmentCacheEntry().setCreateSignature(true);
            } else {
                wrapperEntry.getAttachmentCacheEntry().setSignature(null);
                wrapperEntry.getAttachmentCacheEntry().setCreateSignature(false);
            }
            result.add(wrapperEntry.getAttachmentCacheEntry());
        }
        // Lists each non-qES signature name on its own line between two bundle texts and asks
        // Yes/No.
        if (!notQesSignatures.isEmpty()) {
            final StringBuffer msg = new StringBuffer();
            msg.append(resources.getString("alert.not.qes.first.msg"));
            for (final String name : notQesSignatures) {
                msg.append(name + NEW_LINE);
            }
            msg.append(resources.getString("alert.not.qes.second.msg"));
            DialogResult dlgResult = DialogFactory.getInstance().
                    popConfirmationAlertYesNo(StartType.IN_CURRENT_THREAD,
                                              resources.getString("alert.not.qes.title"), msg.toString(), Alert.AlertType.WARNING);
            // Yes strips those signatures from the result and closes. No keeps the dialog open,
            // but the entries keep the type, alias and flags already set above.
            if (dlgResult.getReason() == DialogResult.Reason.CMD_OK) {
                removeSignatures(result, notQesSignatures);
                cancelClosing = false;
            } else {
                cancelClosing = true;
            }
        }
        if (!cancelClosing) {
            // The result is the list of updated AttachmentCacheEntry objects in table order.
            dialogResult.setResult(result);
            dialogResult.setReason(DialogResult.Reason.CMD_OK);
            hideDialog();
        }
    }



    /**
     * Clears the signature of every entry whose signature name is in the list. Entries without a
     * signature are skipped. This takes one pass over the entries per name.
     */
    private void removeSignatures(final List<AttachmentCacheEntry> entries,
                                                       final List<String> notQesSignatures) {
        for (final String signatureName : notQesSignatures) {
            for (final AttachmentCacheEntry entry : entries) {
                if (entry.getSignature() != null && entry.getSignature().getName().equals(signatureName)) {
                    entry.setSignature(null);
                }
            }
        }
    }

    /**
     * Liefert die im Dialog geladenen Attachments.
     * @return die geladenen Attachments
     */
    public ObservableList<AttachmentCacheEntryWrapper> getAllCacheEntries() {
        // This is the live list shown in the table, changed by the checks in setAllCacheEntries.
        // It is null after a call with null.
        return allEntries;
    }

    /** Initialisiert die Comboboxen. */
    private void initComboBoxes() {
        cboAttachmentType = new ComboBox<>();
        // Only Attachment and Schriftsatz are offered, but the converter's fromString searches all
        // type values.
        cboAttachmentType.getItems().setAll(
                new AttachmentDTO.AttachmentTypeDTO[]{AttachmentDTO.AttachmentTypeDTO.ATTACHMENT, AttachmentDTO.AttachmentTypeDTO.SCHRIFTSATZ});
        cboAttachmentType.setValue(AttachmentDTO.AttachmentTypeDTO.ATTACHMENT);
        cboAttachmentType.setConverter(new StringConverter<AttachmentDTO.AttachmentTypeDTO>() {
            @Override
            public String toString(final AttachmentDTO.AttachmentTypeDTO object) {
                return object.getDisplayName();
            }
            @Override
            public AttachmentDTO.AttachmentTypeDTO fromString(final String string) {
                AttachmentDTO.AttachmentTypeDTO result = null;
                for (final AttachmentDTO.AttachmentTypeDTO dto : AttachmentDTO.AttachmentTypeDTO.values()) {
                    if (string.equalsIgnoreCase(dto.getDisplayName())) {
                        result = dto;
                        break;
                    }
                }
                return result;
            }
        });

        cboSignatureUsage = new ComboBox<>();
        cboSignatureUsage.getItems().setAll(SignatureUsage.values());

        cboSignatureUsage.setCellFactory(listView -> {
            return new ListCell<SignatureUsage>() {
                @Override protected void updateItem(final SignatureUsage item, final boolean empty) {
                    if (item != null) {
                        super.updateItem(item, empty);
                        setText(item.toString());
                        if (!containsExternalSignatures) {
                            if (item == SignatureUsage.USE_EXTERNAL) {
                                setDisable(true);
                                setStyle("-fx-background-color: #F2F2F2; -fx-text-fill: darkgray;");
                            }
                        }
                    }
                }
            };
        });

        // Shows the localized text of each option. fromString maps text back case-insensitively
        // and returns null when nothing matches.
        cboSignatureUsage.setConverter(new StringConverter<SignatureUsage>() {
            @Override
            public String toString(final SignatureUsage object) {
                return object.toString();
            }
            @Override
            public SignatureUsage fromString(final String string) {
                SignatureUsage result = null;
                for (final SignatureUsage usage : SignatureUsage.values()) {
                    if (string.equalsIgnoreCase(usage.toString())) {
                        result = usage;
                        break;
                    }
                }
                return result;
            }
        });
        // File count and size depend on the signature choice, so every change recomputes the
        // totals and the OK state.
        cboSignatureUsage.valueProperty().addListener(new ChangeListener<SignatureUsage>() {
            @Override
            public void changed(final ObservableValue<? extends SignatureUsage> observable,
                                final SignatureUsage from, final SignatureUsage to) {
                updateSizeInfos(getAllCacheEntries());
            }
        });
    }

    /** Initialisiert die Tabelle, die die Attachments auflistet und deren Status und Informationen. */
    private void initTblAttachments() {
        tblAttachments = new TableView<>();
        tblAttachments.setId("tblAttachments");
        tblAttachments.setPlaceholder(new Label(""));
        tblAttachments.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Columns keep their preferred widths; with the unconstrained policy the table scrolls
        // horizontally instead of squeezing them.
        tblAttachments.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
        tblAttachments.setStyle(
                "-fx-border-width:1 1 1 1; "
                + "-fx-border-color:darkgrey; "
                + "-fx-background-color:transparent; "
                + "-fx-table-cell-border-color:transparent; "
                + "-fx-cell-size:2.0em;");

        String value = resources.getString("colAttachment");
        final TableColumn<AttachmentCacheEntryWrapper, String> colAttachment = new TableColumn<>(value);
        // PropertyValueFactory reads the wrapper's "attachment" property, through
        // attachmentProperty() or getAttachment(). The same holds for the size, signature name and
        // status columns.
        colAttachment.setCellValueFactory(new PropertyValueFactory<>("attachment"));
        colAttachment.setPrefWidth(250);
        tblAttachments.getColumns().add(colAttachment);

        value = resources.getString("colSize");
        final TableColumn<AttachmentCacheEntryWrapper, String> colSize = new TableColumn<>(value);
        colSize.setCellValueFactory(new PropertyValueFactory<>("attachmentSizeInKB"));
        colSize.setPrefWidth(125);
        tblAttachments.getColumns().add(colSize);

        value = resources.getString("colSignatureFile");
        final TableColumn<AttachmentCacheEntryWrapper, String> colSignatureFile = new TableColumn<>(value);
        colSignatureFile.setCellValueFactory(new PropertyValueFactory<>("signatureName"));
        colSignatureFile.setPrefWidth(250);
        tblAttachments.getColumns().add(colSignatureFile);

        value = resources.getString("colState");
        final TableColumn<AttachmentCacheEntryWrapper, String> colState = new TableColumn<>(value);
        colState.setCellValueFactory(new PropertyValueFactory<>("status"));
        colState.setPrefWidth(140);
        tblAttachments.getColumns().add(colState);
        // Draws the status as an icon next to its text. Green is for "Erfolgreich", red for
        // "Fehlgeschlagen" and yellow for any other status. For "Keine Signatur" the box stays
        // empty, so neither icon nor text appears.
        colState.setCellFactory(new Callback<TableColumn<AttachmentCacheEntryWrapper, String>, TableCell<AttachmentCacheEntryWrapper, String>>() {
            @Override
            public TableCell<AttachmentCacheEntryWrapper, String> call(TableColumn<AttachmentCacheEntryWrapper, String> param) {
                TableCell<AttachmentCacheEntryWrapper, String> cell = new TableCell<AttachmentCacheEntryWrapper, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        // Reused cells must drop the old graphic, or an empty row would keep the
                        // previous row's icon.
                        if (empty || item == null) {
                            setGraphic(null);
                        } else {
                            HBox box = new HBox();
                            box.setSpacing(10);
                            final VBox vbox = new VBox();
                            vbox.getChildren().add(new Label(item));
                            if (!item.equals("Keine Signatur")) {
                                final ImageView imageview = new ImageView();
                                imageview.setFitHeight(20);
                                imageview.setFitWidth(16);

                                if (item.equals("Erfolgreich")) {
                                    imageview.setImage(new Image("images/green_small.png"));
                                } else if (item.equals("Fehlgeschlagen")) {
                                    imageview.setImage(new Image("images/red_small.png"));
                                } else {
                                    imageview.setImage(new Image("images/yellow_small.png"));
                                }
                                box.getChildren().addAll(imageview, vbox);
                            }
                            setGraphic(box);
                        }
                    }
                };
                return cell;
            }
        });
        // Details stay disabled when nothing is selected or when the validation type equals NONE
        // (a case-insensitive string compare).
        tblAttachments.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<AttachmentCacheEntryWrapper>() {
            @Override
            public void changed(ObservableValue<? extends AttachmentCacheEntryWrapper> observable, AttachmentCacheEntryWrapper oldValue, AttachmentCacheEntryWrapper newValue) {
                AttachmentCacheEntryWrapper wrapper = newValue;
                final boolean disabled = wrapper == null || wrapper.getSignatureValidationResult().getValidationResultType().equalsIgnoreCase(SignatureValidationResult.ValidationResultType.NONE.toString());
                cmdStatusDetails.setDisable(disabled);
            }
        });
    }

    /**
     * Lädt die Attachments in den Dialog.
     * @param allEntries die geladenen Attachments
     */
    public void setAllCacheEntries(final ObservableList<AttachmentCacheEntryWrapper> allEntries) {
        // A null list is logged and kept. The table, combos and size labels are left untouched.
        if (allEntries == null) {
            LOG.warn("allEntries is null");
            this.allEntries = null;
            return;
        }

        // Blacklisted files are removed first, then files that serve as another entry's signature.
        // A signature file whose data file was blacklisted therefore stays in the list.
        checkAttachments(allEntries);

        filterSignatureEntries(allEntries);

        this.allEntries = allEntries;
        tblAttachments.setItems(allEntries);
        if (!allEntries.isEmpty()) {
            final AttachmentCacheEntryWrapper entry = allEntries.get(0);
            if (entry != null && entry.getAttachmentCacheEntry() != null) {
                // Shows the parent directory of the first entry only, with the hard-coded prefix
                // "Pfad: ".
                lblPath.setText("Pfad: " + entry.getAttachmentCacheEntry().getAttachment().getParent());
            }
            // One entry with a non-empty signature name is enough to enable the external option.
            for (final AttachmentCacheEntryWrapper wrapper : allEntries) {
                if (!StringUtils.isEmpty(wrapper.getSignatureName())) {
                    containsExternalSignatures = true;
                }
            }
        }

        // Resets both choices. If the value changes, the signature listener already triggers a
        // size update before the explicit call below.
        cboSignatureUsage.setValue(SignatureUsage.UNSIGNED);
        cboAttachmentType.setValue(AttachmentDTO.AttachmentTypeDTO.ATTACHMENT);

        updateSizeInfos(allEntries);
    }

    /**
     * Removes each entry whose file name equals the signature name of any entry, so signature
     * files are not listed as attachments. Example: with "a.pdf" (signature "a.pdf.p7s") and
     * "a.pdf.p7s", only "a.pdf" remains. Every pair is checked; removeAll tolerates duplicates in
     * removeList.
     */
    private void filterSignatureEntries(final ObservableList<AttachmentCacheEntryWrapper> entries) {
        List<AttachmentCacheEntryWrapper> removeList = new ArrayList<>();
        for (final AttachmentCacheEntryWrapper entry : entries) {
            for (final AttachmentCacheEntryWrapper entry2 : entries) {
                if (entry.getAttachment().equals(entry2.getSignatureName())) {
                    removeList.add(entry);
                }
            }
        }
        entries.removeAll(removeList);
    }

    /**
     * Prüft die Größe der ausgewählten Attachments und der schon bestehenden
     * für diese Nachricht als Anhang eingefügten Dateien gegen das erlaubte Maximum, sowie
     * die Anzahl erlaubte Dateien für diesen Client
     * @param allEntries alle aufgelisteten Attachments
     * @return True wenn die Maximale Datei Anzahl oder Größe überschritten ist
     */
    private boolean updateSizeInfos(final ObservableList<AttachmentCacheEntryWrapper> allEntries) {

        // Totals restart at 0, so repeated calls do not add up.
        completeFileCount = 0;
        completeFileSize = 0;

        for (final AttachmentCacheEntryWrapper wrapper : allEntries) {
            final AttachmentCacheEntry ace = wrapper.getAttachmentCacheEntry();
            // File.length gives 0 for a missing file. A file that was deleted or edited since
            // loading therefore no longer matches the stored size.
            long actualLength = new File(ace.getFilePath()).length();
            if (ace.getSignaturePath() != null) {
                actualLength += new File(ace.getSignaturePath()).length();
            }
            // On a mismatch only the changed file is named in red. The other labels are cleared,
            // OK is disabled, and true is returned so okClicked stops.
            if (actualLength != wrapper.getAttachmentSize()) {
                lblCountFiles.setText(resources.getString("lblFilesChangedIntro") + ' ' +
                                                  wrapper.getAttachment() + ' ' + resources.getString("lblFilesChangedExtro"));
                lblCountFiles.setTextFill(Color.RED);
                lblCountFileSize.setText("");
                lblExistingFiles.setText("");
                lblExistingFileSize.setText("");
                cmdOK.setDisable(true);
                return true;
            }
            // Raw stored sizes are summed here and converted to KB only after the loop.
            completeFileSize += wrapper.getAttachmentSize();
            if (cboSignatureUsage.getSelectionModel().getSelectedItem() == SignatureUsage.USE_EXTERNAL
                        || cboSignatureUsage.getSelectionModel().getSelectedItem() == SignatureUsage.CREATE_NEW) {
                completeFileSize += DEFAULT_SIGNATURE_SIZE_KB;
            }

            // An entry counts as 2 files if it already has a signature file, or if a signature is
            // used or created, and as 1 otherwise. Example: three entries, one already signed,
            // Unsigned chosen: 2+1+1 = 4, plus 2 existing gives 6.
            completeFileCount += wrapper.getSignatureSize() > 0 ? 2 : (cboSignatureUsage.getSelectionModel().getSelectedItem() !=
                                                                               SignatureUsage.USE_EXTERNAL && cboSignatureUsage.
                    getSelectionModel().getSelectedItem() != SignatureUsage.CREATE_NEW) ? 1 : 2;
        }

        completeFileCount += existingFileCount;
        // longValueExact throws ArithmeticException if the converted value does not fit a long
        // exactly. existingFileSize is added after the conversion, so it is taken to be in KB
        // already.
        completeFileSize = SizeConvertUtil.getFileSizeInKB(completeFileSize).longValueExact() + existingFileSize;
        // The " von max. " joiner is hard-coded German; the leading texts come from the bundle.
        lblCountFiles.setText(resources.getString("lblCountFiles") + " " + completeFileCount + " von max. " + maxFileCount);
        lblCountFileSize.setText(resources.getString("lblCountFileSize") + " " + completeFileSize + " von max. " + maxFileSize);
        lblExistingFiles.setText(resources.getString("lblExisitingFiles") + " " + existingFileCount);
        lblExistingFileSize.setText(resources.getString("lblExisitingFileSize") + " " + existingFileSize);

        // The check is strict, so reaching the limit is allowed. With max 5, five files pass and
        // six turn red and disable OK.
        boolean tooMuchFiles = completeFileCount > maxFileCount;
        lblCountFiles.setTextFill(tooMuchFiles ? Color.RED : Color.BLACK);

        boolean fileSizesTooBig = completeFileSize > maxFileSize;
        lblCountFileSize.setTextFill(fileSizesTooBig ? Color.RED : Color.BLACK);

        cmdOK.setDisable(tooMuchFiles || fileSizesTooBig);

        // True means a limit is exceeded; okClicked then keeps the dialog open.
        return tooMuchFiles || fileSizesTooBig;
    }

    /**
     * Validiert die Liste der ausgewählten Attachments
     * Prüft einzeln gegen die Einträge in der Liste der verboten Endungen (Blacklist)
     * @param allEntries die zu prüfenden Attachments
     */
    private void checkAttachments(final ObservableList<AttachmentCacheEntryWrapper> allEntries) {
        // Blocked entries are collected first and removed afterwards, so the list is not changed
        // while it is being iterated.
        final List<AttachmentCacheEntryWrapper> blockedEntries = new ArrayList<>();
        for (final AttachmentCacheEntryWrapper wrapper : allEntries) {
            if (!isSuffixAllowed(wrapper.getAttachmentCacheEntry())) {
                blockedEntries.add(wrapper);
            }
        }
        final StringBuffer msg = new StringBuffer();
        msg.append(resources.getString("alert.add.attachment.msg.intro") + NEW_LINE);
        int count = 0;
        for (final AttachmentCacheEntryWrapper wrapper : blockedEntries) {
            allEntries.remove(wrapper);
            // Only the first MAX_COUNT names appear. Example: 7 blocked files list 5 names, then
            // "and 2 more" from the bundle texts.
            if (count < MAX_COUNT) {
                msg.append(NEW_LINE + wrapper.getAttachmentCacheEntry().getFileName());
            }
            ++count;
        }

        if (count > MAX_COUNT) {
            msg.append(NEW_LINE + resources.getString("alert.add.attachment.msg.and") + (count - MAX_COUNT) + " " + resources.getString("alert.add.attachment.msg.more"));
        }

        String suffixMessage = "";
        // The blacklist is appended in List.toString form, with brackets and commas, as the
        // forbidden suffixes.
        if (blackList != null) {
            suffixMessage = blackList.toString();
        }
        msg.append(NEW_LINE + NEW_LINE + resources.getString("alert.add.attachment.msg.outro") + suffixMessage);

        // The message is always built, but the alert is shown only when at least one file was
        // blocked.
        if (!blockedEntries.isEmpty()) {
            DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, resources.getString("alert.add.attachment.title"),
                    msg.toString(), Alert.AlertType.ERROR);
        }
    }

    /**
     * Ermittelt ob die ausgewählte Datei die richtige Endung hat.
     * @param entry die Datei des Attachments
     * @return <code>true</code> wenn die richtige Endung vorliegt, sonst <code>false</code>
     */
    private boolean isSuffixAllowed(final AttachmentCacheEntry entry) {
        // Returns true unless the file's last suffix matches a blacklist item, compared
        // case-insensitively.
        boolean forbidden = false;
        String fileSuffix = entry.getAttachment().getName();
        if (fileSuffix.indexOf('.') > -1) {
            // The suffix starts at the last dot and includes it. Example: "report.tar.gz" gives
            // ".gz", which matches a blacklist item "gz" or ".gz".
            fileSuffix = fileSuffix.substring(fileSuffix.lastIndexOf('.'));
            if (blackList != null) {
                for (final String sf : blackList) {
                    // The OR keeps the loop going after a match; the result is the same as
                    // stopping at the first one.
                    forbidden |= fileSuffix.equalsIgnoreCase(sf) || fileSuffix.equalsIgnoreCase('.' + sf);
                }
            }
            if (forbidden) {
                LOG.debug(entry.getAttachment().getName() + " is not allowed: Blacklist " + blackList);
            }
        }
        return !forbidden;
    }

    /** Lädt die Konfiguration. */
    private void initConfig() {
        try {
            // A null value or a wrong type throws on the cast or unboxing. The limit not yet read
            // then stays 0, and a limit of 0 rejects any total above 0.
            maxFileCount = (Integer) Configuration.getInstance(sessionID).getConfiguration(Configuration.ConfigurationEnum.ATTACHMENT_COUNT);
            maxFileSize = (Long) Configuration.getInstance(sessionID).getConfiguration(Configuration.ConfigurationEnum.ATTACHMENT_SIZE);
        } catch (Exception e) {
            LOG.warn("Probleme beim Laden der Configuration!", e);
        }
    }

    /**
     * Zeigt den Dialog an.
     * @return Das Resultat des Dialogs.
     */
    public DialogResult showDialog() {
        // With no entries the dialog is never shown, and the current dialog result is returned
        // unchanged.
        if (allEntries.isEmpty()) {
            return getDialogResult();
        }
        // The display call must run on the FX thread. The latch makes the calling thread wait
        // until that call has returned. Called on the FX thread itself, await would block the
        // queued task forever.
        final CountDownLatch latch = new CountDownLatch(1);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                AddAttachmentDialog.this.showDialog(StageStyle.DECORATED, txtAlias, true, true);
                latch.countDown();
            }
        });
        try {
            // If the wait is interrupted, this is only logged, and the result is returned as it
            // stands at that moment.
            latch.await();
        } catch (final Exception ex) {
            LOG.error(ex.getMessage(), ex);
        }
        return getDialogResult();

    }


    /**
     * The three signature choices. The enum order is the order of the combo box items.
     */
    private enum SignatureUsage {
        USE_EXTERNAL("add.attachment.dialog.enum.external.signature"),
        CREATE_NEW("add.attachment.dialog.enum.new.signature"),
        UNSIGNED("add.attachment.dialog.enum.no.signature");

        private String value;

        SignatureUsage(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // The display text is looked up in the bundle by key each time, so the combo cells and
            // converter show localized labels.
            return resources.getString(value);
        }
    }
}

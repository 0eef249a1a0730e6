/*
 * Shows the user's security tokens in a table, both hardware keystore entries and cached software
 * keys, and lets the user pick one. The pick is returned in the dialog result as a
 * LocalCryptoInformation that holds an initialised cipher worker and its aliases. updateListView
 * rebuilds the list from the keystore and the soft-key cache, then asks the server which
 * certificate fingerprints are active for the session. A row factory works out each row's disabled
 * flag from the calling action and the certificate validity, and that flag gates the OK button,
 * double-click and Enter. Card insertions reach the dialog through onCardAdded, which stores the
 * keystore and refreshes the list on the FX thread.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.brak.bea.application.dto.rest.SecurityTokenCheckDTO;
import de.brak.bea.application.dto.rest.TokenDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.certificateCache.AliasListFactory;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.certificateCache.CertificateCache;
import de.drariren.bea.beaToolkit.certificateCache.DisplayedAlias;
import de.drariren.bea.beaToolkit.certificateCache.HandleNewSoftkey;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.beaToolkit.io.Utils;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.ui.style.CSButton;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.pcard.PCardCaller;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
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

public class CertificateCacheDialog extends AbstractDialog implements PCardCaller
{

	/**
	 * The bundle is looked up under this class's fully qualified name and is shared by every
	 * instance; it supplies the title, column headers, labels and placeholder text.
	 */
	private static ResourceBundle resources = ResourceBundle.getBundle(CertificateCacheDialog.class.getName());


	/**
	 * Fixed filter passed to AliasListFactory.getAllAlias, so only entries matching the
	 * AUTHENTICATION option are listed.
	 */
	private final AliasListFactory.AliasFilterOption aliasFilterOption = AliasListFactory.AliasFilterOption.AUTHENTICATION;


	/**
	 * Passed to initializeSoftKeyWorker when a software key is chosen; hardware tokens ignore it.
	 */
	private boolean initializePrivateKey = false;

	/**
	 * Sent with the server token check; while it is null, updateListView returns before loading
	 * anything, so the table stays empty.
	 */
	private String sessionID;


	/**
	 * Chooses the per-row disabling rule in the row factory and which soft-key buttons
	 * setCalledFrom shows.
	 */
	CalledFromActionEnum calledFromAction;


	/**
	 * Also used as the monitor for updateListView and the row styling, so a refresh and a restyle
	 * never interleave.
	 */
	TableView<DisplayedAlias> aliasTable;

	private CSButton cmdRemoveSoftKey;

	private CSButton selectSoftKeyButton;

	private CSButton cmdShowTokenInfo;

	private CSLabel lblBody;

	private CSHeader lblHeader;

	/**
	 * Stays null until onCardAdded delivers a keystore; the hardware lookups and the list building
	 * read it from here.
	 */
	private KeyStore keystore;

	private CertificateCache certificateCache;

	/**
	 * Backing list shared by the table items, the row styling and getSelectedDisplayedAlias; it is
	 * replaced on each refresh and is null before the first one.
	 */
	ObservableList<DisplayedAlias> allAlias;

	private LocalCryptoInformation cryptoInformation;

	private String title;

	private String helpPage;


	/**
	 * Instantiates a new certificate cache dialog.
	 *
	 * @param calledFromAction the called from action
	 * @param sessionID the sessionID
	 */
	public CertificateCacheDialog(CalledFromActionEnum calledFromAction, boolean initializePrivateKey, String sessionID)
	{
		// The superclass receives the bundle before any control is created, because createButton
		// in initButtons is called right after.
		super(resources);

		this.calledFromAction = calledFromAction;
		this.initializePrivateKey = initializePrivateKey;
		this.sessionID = sessionID;

		title = resources.getString("dialog.title");
		initButtons();
		initTable();
		// initialize needs the buttons and the table that the two calls above create, so the order
		// matters.
		initialize();

		BorderPane root = new BorderPane();
		root.setPadding(new Insets(10));

		scene = new Scene(root);
		// Escape closes the dialog just as Cancel does, and F1 opens the help page that
		// setLabelText last stored.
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


		// initialize has just registered this dialog as the card listener's current caller, so
		// this branch normally applies the calling action's labels and buttons to this instance
		// and loads its list.
		if (BeaToolkitContext.getInstance().getCardListener().getCurrentCaller() != null)
		{
			PCardCaller controller = BeaToolkitContext.getInstance().getCardListener().getCurrentCaller();
			if (controller instanceof CertificateCacheDialog)
			{
				((CertificateCacheDialog) controller).setCalledFrom(calledFromAction);
				((CertificateCacheDialog) controller).updateListView();
			}
		}

	}

	@Override
	protected double getWidth()
	{
		// Uses the stored preference size if there is one; otherwise the dialog is 800 by 450.
		return getPreferences().getDouble("w", 800);
	}

	@Override
	protected double getHeight()
	{
		return getPreferences().getDouble("h", 450);
	}

	/**
	 * Show certificate cache dialog.
	 *
	 * @param startType the start type
	 */
	public DialogResult showDialog(StartType startType)
	{
		// IN_CURRENT_THREAD shows the dialog directly from the caller, who must already be on the
		// FX thread.
		if (startType == StartType.IN_CURRENT_THREAD)
		{
			showDialog(StageStyle.DECORATED, aliasTable, true, true);
		}
		else
		{
			// In the other mode the call is posted to the FX thread, and this thread blocks on the
			// latch until the posted showDialog call has returned. It must therefore not run on
			// the FX thread, or the posted task could never start.
			final CountDownLatch latch = new CountDownLatch(1);

			Platform.runLater(new Runnable()
			{
				@Override
				public void run()
				{
					showDialog(StageStyle.DECORATED, aliasTable, true, true);
					latch.countDown();
				}
			});

			try
			{
				latch.await();
			}
			catch (Exception ex)
			{
				LOG.error(ex.getMessage(), ex);
			}
		}

		// Read only after the dialog has been shown, so it holds whatever the OK handlers or the
		// close request stored.
		return this.getDialogResult();
	}

	private void initButtons()
	{
		// cmdOK, cmdCancel and cmdHelp are inherited fields; initialize attaches their handlers
		// later.
		cmdOK = createButton("ok");
		cmdCancel = createButton("cancel");
		cmdHelp = createButton("help");

		selectSoftKeyButton = createButton("selectSoftKey");
		selectSoftKeyButton.setOnAction(event -> addSoftKey());

		cmdRemoveSoftKey = createButton("removeSoftKey");
		cmdRemoveSoftKey.setOnAction(event -> removeSoftKey());

		cmdShowTokenInfo = createButton("cmdShowTokenInfo");
		cmdShowTokenInfo.setOnAction(event -> showTokenInfo());
	}

	private void initTable()
	{
		aliasTable = new TableView<>();
		aliasTable.setId("tblAttachments");
		aliasTable.setPlaceholder(new Label(""));
		aliasTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		aliasTable.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
		aliasTable.setStyle("-fx-border-width:1 1 1 1; -fx-border-color:darkgrey; -fx-background-color:transparent; -fx-table-cell-border-color:transparent; -fx-cell-size:2.0em;");

		String value = resources.getString("colLabel");
		TableColumn<DisplayedAlias, String> name = new TableColumn<>(value);
		name.setCellValueFactory(new PropertyValueFactory<>("label"));
		name.setPrefWidth(200);
		// Sorting is switched off for every column so that a row's view index always matches its
		// position in allAlias, which getSelectedDisplayedAlias relies on.
		name.setSortable(false);
		aliasTable.getColumns().add(name);

		value = resources.getString("colTokenName");
		final TableColumn<DisplayedAlias, String> tokenName = new TableColumn<>(value);
		tokenName.setCellValueFactory(new PropertyValueFactory<>("tokenname"));
		tokenName.setPrefWidth(200);
		tokenName.setSortable(false);
		aliasTable.getColumns().add(tokenName);

		value = resources.getString("colTokenType");
		final TableColumn<DisplayedAlias, String> tokenTyp = new TableColumn<>(value);
		tokenTyp.setCellValueFactory(new PropertyValueFactory<>("tokenTyp"));
		tokenTyp.setPrefWidth(100);
		tokenTyp.setSortable(false);
		aliasTable.getColumns().add(tokenTyp);

		value = resources.getString("colExpirationDate");
		final TableColumn<DisplayedAlias, String> expirationDate = new TableColumn<>(value);
		expirationDate.setCellValueFactory(new PropertyValueFactory<>("expirationDate"));
		expirationDate.setPrefWidth(100);
		expirationDate.setSortable(false);
		aliasTable.getColumns().add(expirationDate);
	}

	/**
	 * Function to initialize all aspect of the Gui.
	 */
	private void initialize()
	{
		try
		{
			// If the cache cannot be built, the error is logged and alerted but construction goes
			// on, and certificateCache stays null.
			certificateCache = new CertificateCache();
		}
		catch (IOException
				| GeneralSecurityException ex)
		{
			LOG.error("", ex);
			DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.DEFAULT, Alert.AlertType.ERROR);
		}

		aliasTable.setPlaceholder(new Label(resources.getString("label.no.security.token")));
		aliasTable.setRowFactory(new Callback<TableView<DisplayedAlias>, TableRow<DisplayedAlias>>()
		{

			private final ObservableList<Integer> styledRowIndices = FXCollections.observableArrayList();

			@Override
			public TableRow<DisplayedAlias> call(TableView<DisplayedAlias> tableView)
			{
				final TableRow<DisplayedAlias> row = new TableRow<>();

				// Rows are reused for different items, so the style and disabled flag are
				// recomputed each time a row moves to a new index.
				row.indexProperty().addListener(new ChangeListener<Number>()
				{

					@Override
					public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue)
					{
						updateStyleClass(row);
					}
				});

				styledRowIndices.addListener(new ListChangeListener<Integer>()
				{

					@Override
					public void onChanged(ListChangeListener.Change<? extends Integer> change)
					{
						updateStyleClass(row);
					}
				});

				return row;
			}


			// Writes the result back into the alias's disabled flag, which the selection listener
			// then reads to enable or disable OK. Indices outside allAlias, such as the -1 of an
			// empty row, are skipped.
			final void updateStyleClass(final TableRow<DisplayedAlias> row)
			{
				synchronized (aliasTable)
				{

					if (row.getIndex() >= 0 && row.getIndex() < allAlias.size())
					{
						DisplayedAlias alias = allAlias.get(row.getIndex());

						switch (calledFromAction)
						{
							// Adding a token disables entries the server already reports as active
							// and that have not expired, so only new or expired tokens can be
							// added.
							case ADD_SECURITY_TOKEN:
								alias.setDisabled(disableRow(row, row.getIndex(), alias.isFindOnServer() && !alias.isExpired(), alias.getValidity()));
								break;
							// Logging in allows only tokens that are active on the server and not
							// expired; any other entry is disabled.
							case LOGIN_USER:
								alias.setDisabled(disableRow(row, row.getIndex(), !alias.isFindOnServer() || alias.isExpired(), alias.getValidity()));
								break;
							// Registration disables unexpired entries that are cached soft keys or
							// of type SW. In every case, disableRow also disables a row whose
							// validity is not VALID.
							case REGISTER_USER:
								alias.setDisabled(disableRow(row, row.getIndex(), (alias.getCacheEntry() != null || "SW".equals(alias.getTokenTyp())) && !alias.isExpired(), alias.getValidity()));
								break;
							default:
								LOG.debug(calledFromAction + " is not found");
						}
					}
				}
			}
		});

		aliasTable.setOnMouseClicked(event -> {
			// A double-click does nothing while OK is disabled, so disabled rows cannot be chosen
			// this way.
			if (event.getClickCount() > 1 && !cmdOK.isDisable())
			{
				// A null result means the worker could not be set up, so the dialog stays open and
				// the user can pick again.
				LocalCryptoInformation selectAlias = selectAlias(getSelectedDisplayedAlias());
				if (selectAlias != null)
				{
					dialogResult.setResult(selectAlias);
					dialogResult.setReason(DialogResult.Reason.CMD_OK);
					hideDialog();
				}
			}
		});

		// OK follows the disabled flag the row factory stored; HW tokens cannot be removed because
		// they have no cache entry.
		aliasTable.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
			if (newSelection != null)
			{
				cmdOK.setDisable(newSelection.isDisabled());
				cmdRemoveSoftKey.setDisable("HW".equals(newSelection.getTokenTyp()));
			}
		});

		aliasTable.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER && !cmdOK.isDisable())
			{
				LocalCryptoInformation selectAlias = selectAlias(getSelectedDisplayedAlias());
				if (selectAlias != null)
				{
					dialogResult.setResult(selectAlias);
					dialogResult.setReason(DialogResult.Reason.CMD_OK);
					hideDialog();
				}
			}
		});

		// OK starts disabled until a selectable row is chosen, and every refresh disables it
		// again.
		cmdOK.setDisable(true);
		cmdOK.setOnAction(event -> {
			LocalCryptoInformation selectAlias = selectAlias(getSelectedDisplayedAlias());
			if (selectAlias != null)
			{
				dialogResult.setResult(selectAlias);
				dialogResult.setReason(DialogResult.Reason.CMD_OK);
				hideDialog();
			}
		});

		cmdCancel.setOnAction(event -> dialogCloseRequested());
		// Help is available only when the help URL system property is set.
		cmdHelp.setDisable(System.getProperty("beaServerHelpUrl") == null);
		cmdHelp.setOnAction(event -> showHelp(helpPage));

		// Enables the token info button once anything has been selected; it never disables it
		// again afterwards.
		aliasTable.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Object>()
		{
			@Override
			public void changed(ObservableValue observable, Object oldValue, Object newValue)
			{
				if (newValue != null)
				{
					cmdRemoveSoftKey.setDisable("HW".equals(((DisplayedAlias) newValue).getTokenTyp()));
				}
				cmdShowTokenInfo.setDisable(false);
			}
		});

		// Picks up a card that was already inserted before the dialog opened, as if it had just
		// been added.
		if (BeaToolkitContext.getInstance().getCardListener().getKeyStore() != null)
		{
			onCardAdded(BeaToolkitContext.getInstance().getCardListener().getKeyStore());
		}

		// Registering here lets the card listener route later onCardAdded calls to this dialog.
		BeaToolkitContext.getInstance().getCardListener().setCurrentCaller(this);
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

	private VBox buildRightPanel()
	{
		VBox result = new VBox();
		result.setPadding(new Insets(5));
		result.setSpacing(10);

		result.getChildren().add(selectSoftKeyButton);
		result.getChildren().add(cmdRemoveSoftKey);
		result.getChildren().add(cmdShowTokenInfo);

		return result;
	}

	private VBox buildTopPanel()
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

	@Override
	protected String getTitle()
	{
		return title;
	}


	public void setLabelText(String body, String header, String help)
	{
		lblBody.setText(body);
		lblHeader.setText(header);
		// The header also becomes the window title returned by getTitle, and help sets the page
		// shown by F1 and the help button.
		this.title = header;
		this.helpPage = help;
	}

	private List<CertificateWrapper> getCertificatesForAlias()
	{
		final DisplayedAlias selectedDisplayedAlias = getSelectedDisplayedAlias();
		List<CertificateWrapper> certs = new ArrayList<>();

		if (selectedDisplayedAlias != null)
		{
			// An entry with no cache entry comes from the hardware keystore; otherwise it is a
			// cached software key with its own certificate file.
			boolean isUsedSmartcard = selectedDisplayedAlias.getCacheEntry() == null;

			if (isUsedSmartcard)
			{
				// A hardware token yields two wrappers: the selected alias's certificate for
				// signing and the matching crypto alias's certificate for encryption.
				String cryptoAlias = AliasListFactory.findCryptoAliasForHardwareToken(selectedDisplayedAlias, keystore);
				try
				{
					X509Certificate cryptoCertificate = (X509Certificate) keystore.getCertificate(cryptoAlias);
					X509Certificate signCertificate = (X509Certificate) keystore.getCertificate(selectedDisplayedAlias.getAlias());

					certs.add(new CertificateWrapper(Certificate.forX509(signCertificate), CertificateWrapper.UsageType.SIGN_USAGE));
					certs.add(new CertificateWrapper(Certificate.forX509(cryptoCertificate), CertificateWrapper.UsageType.CRYPTO_USAGE));
				}
				catch (final KeyStoreException
						| CertificateEncodingException
						| ParseException e)
				{
					LOG.error(e.toString(), e);
				}

			}
			else
			{
				InputStream is = null;
				try
				{
					is = new FileInputStream(selectedDisplayedAlias.getCacheEntry().getCertificateFile());

					// A software key has a single certificate, read from its cache file, which
					// covers both usages.
					X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(is);
					certs.add(new CertificateWrapper(Certificate.forX509(certificate), CertificateWrapper.UsageType.BOTH_USAGE));
				}
				catch (final CertificateException
						| FileNotFoundException
						| ParseException e)
				{
					LOG.error(e.toString(), e);
				}
				finally
				{
					Utils.closeStream(is);
				}
			}
		}

		// If anything fails, the error is logged and the list holds only what was added before the
		// failure, possibly nothing; with no selection it is empty.
		return certs;
	}

	/**
	 * Gets the selected displayed alias.
	 *
	 * @return the selected displayed alias
	 */
	private DisplayedAlias getSelectedDisplayedAlias()
	{
		// Uses the selection index rather than the selected item, which is correct only while the
		// table items are allAlias in unsorted order.
		if (aliasTable.getSelectionModel().getSelectedIndex() >= 0)
		{
			return allAlias.get(aliasTable.getSelectionModel().getSelectedIndex());
		}

		return null;
	}

	/**
	 * Function to remove the selected entry from the list.
	 */
	public void removeSoftKey()
	{
		stage.setAlwaysOnTop(false);

		DisplayedAlias selectedAlias = getSelectedDisplayedAlias();

		if (selectedAlias != null)
		{
			// Hardware entries are not in the cache, so they cannot be removed and only an alert
			// is shown.
			if (selectedAlias.getCacheEntry() == null)
			{
				DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.ERROR_DELETE_ENTRY, Alert.AlertType.ERROR);
			}
			else
			{
				certificateCache.removeAlias(selectedAlias);
				// Refreshes by way of onCardAdded, which keeps the current keystore and reloads
				// the list later on the FX thread.
				onCardAdded(keystore);
			}
		}
	}

	private void updateListView()
	{
		synchronized (aliasTable)
		{
			if (sessionID == null)
			{
				return;
			}

			int rowIndex = 0;
			// Resets every visible row to its plain alternating colour before the items change, so
			// no disabled colouring lingers on reused rows. rowIndex counts the rows in lookup
			// order.
			for (final Node n : aliasTable.lookupAll("TableRow"))
			{
				if (n instanceof TableRow)
				{
					TableRow<DisplayedAlias> row = (TableRow<DisplayedAlias>) n;
					disableRow(row, rowIndex, false, DisplayedAlias.Validity.VALID);
					rowIndex++;
				}
			}

			aliasTable.getItems().clear();

			cmdOK.setDisable(true);
			try
			{
				// The list merges the soft-key cache with the current keystore entries; the server
				// check below only adds details to these entries.
				allAlias = FXCollections.observableList(AliasListFactory.getAllAlias(aliasFilterOption, certificateCache.getSoftKeyCache(), keystore));
				try
				{
					SecurityTokenCheckDTO securityTokenCheck = new SecurityTokenCheckDTO();
					for (DisplayedAlias displayedAlias : allAlias)
					{
						// All fingerprints go in one request, and each reply is looked up by
						// fingerprint in the returned map.
						securityTokenCheck.addCertificateThumbprint(displayedAlias.getFingerPrint());
					}
					securityTokenCheck = CommunicatorFactory.getCommunicator().checkSecurityTokens(securityTokenCheck, sessionID);
					for (DisplayedAlias displayedAlias : allAlias)
					{
						TokenDTO tokenDTO = securityTokenCheck.getCheckedCertificateThumbprints().get(displayedAlias.getFingerPrint());

						// The server's active flag is stored as findOnServer, which the row rules
						// in initialize depend on.
						displayedAlias.setFindOnServer(tokenDTO.isActive());
						displayedAlias.setTokenname(tokenDTO.getName());
					}
				}
				catch (final BeaException e)
				{
					// If the server check fails, the table is still filled, but the entries keep
					// the server flags set by the factory.
					LOG.error(e.getMessage(), e);
				}
				aliasTable.setItems(allAlias);
			}
			catch (final GeneralSecurityException
					| ParseException
					| IOException e)
			{
				LOG.error(e.toString(), e);
			}
		}
	}

	/**
	 * Function to disable a table row.
	 *
	 * @param row
	 * @param index
	 * @param disableRow
	 * @param validity
	 * @return true if the row is disabled
	 */
	final boolean disableRow(TableRow<DisplayedAlias> row, int index, boolean disableRow, DisplayedAlias.Validity validity)
	{
		// Even rows are white and odd rows tinted, e.g. index 3 gives 3 % 2 = 1, the tinted
		// colour. A disabled row's colour then replaces this.
		if ((index % 2) == 0)
		{
			row.setStyle("-fx-control-inner-background:white");
		}
		else
		{
			row.setStyle("-fx-control-inner-background:#ecf5f7");
		}

		boolean disabled = false;
		// A row the action rule allows is still disabled when its certificate is not VALID. For
		// example, an entry with no rule objection and validity NOT_YET_VALID turns true here and
		// is coloured orange.
		if (disableRow == false)
		{
			disableRow = (validity != DisplayedAlias.Validity.VALID);
		}

		if (disableRow)
		{
			disabled = true;

			// Expired rows are dark red and not-yet-valid rows orange; a row disabled by the
			// action rule while VALID falls to the default dark grey.
			switch (validity)
			{
				case EXPIRED:
					row.setStyle("-fx-control-inner-background:darkred;-fx-accent: derive(-fx-control-inner-background, -40%);");
					break;
				case NOT_YET_VALID:
					row.setStyle("-fx-control-inner-background:orange;-fx-accent: derive(-fx-control-inner-background, -40%);");
					break;
				default:
					row.setStyle("-fx-control-inner-background:darkgray;-fx-accent: derive(-fx-control-inner-background, -40%);");
			}
		}

		return disabled;
	}

	/**
	 * Initializes the worker for the selected alias.
	 *
	 * @param alias
	 */
	private LocalCryptoInformation selectAlias(DisplayedAlias alias)
	{
		stage.setAlwaysOnTop(false);

		CipherWorker worker = null;
		// If alias is null, the block below is skipped and this empty object is returned non-null,
		// which callers treat as success.
		LocalCryptoInformation result = new LocalCryptoInformation();
		if (alias != null)
		{
			try
			{
				boolean isSmartcardUsed = alias.getCacheEntry() == null;
				// Hardware tokens get a worker from the keystore. Soft keys go through the cache,
				// which may also set up the private key when initializePrivateKey is true.
				worker = isSmartcardUsed ? CertificateCache.initializeSmartCardWorker(alias, keystore)
						: certificateCache.initializeSoftKeyWorker(alias, initializePrivateKey);
				result.setSmartcard(isSmartcardUsed);

				if (worker != null)
				{

					// A hardware token signs and encrypts under different keystore aliases, while
					// a soft key uses one alias for both.
					if (isSmartcardUsed)
					{
						result.setSignAlias(alias.getAlias());
						result.setCryptoAlias(AliasListFactory.findCryptoAliasForHardwareToken(alias, keystore));
					}
					else
					{
						result.setCryptoAlias(alias.getAlias());
						result.setSignAlias(alias.getAlias());
					}
					result.setCipherWorker(worker);

					// The window is hidden here on success; the callers then also call hideDialog
					// after storing the result.
					aliasTable.getScene().getWindow().hide();
				}
				else
				{
					// A null worker returns null, so the callers neither set a result nor close
					// the dialog.
					result = null;
				}
			}
			catch (final IOException
					| CertificateException
					| KeyStoreException
					| NoSuchAlgorithmException
					| ParseException e)
			{
				// An IOException other than a missing or unreadable file is taken to mean a wrong PIN.
				// After the alert the selection is retried by calling this method again, which asks
				// for the PIN anew, until the worker initialises or the PIN dialog is cancelled.
				if (e instanceof IOException && !(e instanceof FileNotFoundException))
				{
					DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.ERROR_WRONG_PIN, Alert.AlertType.ERROR);

					return selectAlias(alias);
				}
				else
				{
					LOG.error(e.getMessage(), e);
					result = null;
					// Any other failure, including a missing file, ends the attempt with null
					// after showing an error alert.
					DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.ERROR_NOT_SELECT_CERTIFICATE, Alert.AlertType.ERROR);
				}
			}
		}

		return result;
	}

	/**
	 * Sets who calls this dialog and updates the header and body label.
	 *
	 * @param calledFrom the from where the dialog was called
	 */
	private void setCalledFrom(CalledFromActionEnum calledFrom)
	{
		// The action supplies the header, the body text and the help page; the header also becomes
		// the window title.
		setLabelText(calledFrom.getBody(), calledFrom.getHeader(), calledFrom.getHelp());

		switch (calledFrom)
		{
			case ADD_SECURITY_TOKEN:
				selectSoftKeyButton.setVisible(true);
				cmdRemoveSoftKey.setVisible(true);
				break;
			case LOGIN_USER:
				selectSoftKeyButton.setVisible(true);
				cmdRemoveSoftKey.setVisible(true);
				break;
			case REGISTER_USER:
				// Registration hides the add and remove buttons, so no software key can be changed
				// there; the other listed actions show both.
				selectSoftKeyButton.setVisible(false);
				cmdRemoveSoftKey.setVisible(false);
				break;
			case INIT_CRYPTO:
				selectSoftKeyButton.setVisible(true);
				cmdRemoveSoftKey.setVisible(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Opens a dialog to select a soft key file
	 */
	public void addSoftKey()
	{
		stage.setAlwaysOnTop(false);

		// The helper returns either a worker or a cancelled flag; a cancellation passes silently,
		// while a null worker without cancellation raises the generic error alert.
		final HandleNewSoftkey.HandleSoftKeyDialogResult dlgResult = HandleNewSoftkey.getInstance().getInitializedWorker();
		if (dlgResult.getWorker() == null)
		{
			if (!dlgResult.isCancelled())
			{
				DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.DEFAULT, Alert.AlertType.ERROR);
			}
		}
		else
		{
			try
			{
				// If adding to the cache fails, the error is only logged and the list is refreshed
				// anyway.
				certificateCache.addWorkerToCache(dlgResult.getWorker());
			}
			catch (Exception ex)
			{
				LOG.error(ex.getMessage(), ex);
			}
			updateListView();
		}
	}

	public void showTokenInfo()
	{
		stage.setAlwaysOnTop(false);
		// Shows whatever getCertificatesForAlias found, which may be an empty list.
		new CertificatesDialog(getCertificatesForAlias()).showDialog();
	}

	/**
	 * Synchronized so a value written on one thread is seen by readers on another.
	 */
	public synchronized void setCryptoInformation(LocalCryptoInformation cryptoInformation)
	{
		this.cryptoInformation = cryptoInformation;
	}

	public synchronized LocalCryptoInformation getCryptoInformation()
	{
		return cryptoInformation;
	}

	@Override
	public void onCardAdded(KeyStore keystore)
	{
		// The keystore is stored at once, but the rebuild is posted with runLater so it runs on
		// the FX thread whichever thread calls this.
		this.keystore = keystore;
		Platform.runLater(() -> {
			updateListView();
		});

	}

	@Override
	public KeyStore getKeyStore()
	{
		return keystore;
	}
}

/*
 * Prompts for a new PIN twice beside a scrollable list of certificate views, and hands the entered
 * PIN back through the inherited dialog result. The constructor fills the certificate pane first.
 * It then creates the buttons and password fields in initCommands, and only after that builds the
 * panels that place those controls. The OK button stays disabled until the repeat field holds
 * non-blank text. Enter moves focus from the first field to the repeat field, and Enter there runs
 * the same check as the OK button. showDialog opens the window as a utility stage and returns the
 * result the buttons recorded.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.PINDilaogContext;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.WarningKey;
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
import javafx.scene.Scene;
import javafx.scene.control.Alert;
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

public class SetPINDialog extends AbstractDialog
{

	/**
	 * Bundle named after this class supplies the labels and the header and body texts for each
	 * call context.
	 */
	private static ResourceBundle resources = ResourceBundle.getBundle(SetPINDialog.class.getName());

	private ScrollPane certificateScrollpane;

	private PasswordField passwordField;

	private PasswordField passwordField_repeat;

	/**
	 * Replaced as a whole by setCertificateWrapper; it may be null, which initTblCertificates
	 * treats like an empty list.
	 */
	private List<CertificateWrapper> certificateWrapper = new ArrayList<>();

	private PINDilaogContext callContext;

	/**
	 * Constructs this new dialog for CI PIN input handling.
	 * 
	 * @param callContext The dialog callConext.
	 * @param certificatesForAlias list of certificates for the alias.
	 */
	public SetPINDialog(PINDilaogContext callContext,
			List<CertificateWrapper> certificatesForAlias)
	{
		super(resources);
		this.callContext = callContext;
		this.certificateScrollpane = new ScrollPane();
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
		// Must run before buildBottomPanel and buildControlPanel, which add cmdOK, cmdCancel and
		// both password fields; those fields stay null until initCommands creates them.
		initCommands();
		BorderPane root = new BorderPane();
		root.setPadding(new Insets(10));
		scene = new Scene(root);
		// Escape anywhere in the scene hands closing to the base class's dialogCloseRequested
		// instead of setting a reason here.
		scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{

			@Override
			public void handle(KeyEvent event)
			{
				if (event.getCode() == KeyCode.ESCAPE)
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
		// Saved size from the dialog preferences, falling back to 550 wide by 500 high when no
		// value is stored.
		return getPreferences().getDouble("w", 550);
	}

	@Override
	protected double getHeight()
	{
		return getPreferences().getDouble("h", 500);
	}

	/**
	 * Set the certificate to process.
	 * 
	 * @param certificateWrapper certificate wrapper list to process
	 */
	public void setCertificateWrapper(List<CertificateWrapper> certificateWrapper)
	{
		// Rebuilds the grid at once, so a call after construction refreshes the scrollpane; an
		// IOException from a certificate view is only logged and leaves the previous content in
		// place, since setContent is never reached.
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
	 * Initialize the certitificate structure.
	 * 
	 * @throws java.io.IOException IO error occured.
	 */
	private void initTblCertificates() throws IOException
	{
		GridPane gPane = new GridPane();

		int row = 0;
		int count = 0;
		// Null and empty both show a single centered "not found" header row instead of certificate
		// views.
		if (certificateWrapper == null || certificateWrapper.isEmpty())
		{
			FlowPane fp = new FlowPane();
			fp.setAlignment(Pos.CENTER);
			CSHeader label = new CSHeader();
			label.setText(resources.getString("label.not_found"));
			fp.getChildren().add(label);

			gPane.addRow(row++, fp);
		}
		else
		{
			for (CertificateWrapper wrapper : certificateWrapper)
			{
				gPane.addRow(row++, fillCertPane(wrapper));
				count++;
				// Separators go only between entries: three certificates give the rows cert,
				// separator, cert, separator, cert, five rows in all.
				if (count < certificateWrapper.size())
				{
					Separator separator = new Separator(Orientation.HORIZONTAL);
					separator.setPadding(new Insets(5, 5, 5, 5));
					gPane.addRow(row++, separator);
				}
			}

		}

		certificateScrollpane.setContent(gPane);
		certificateScrollpane.setFocusTraversable(true);
	}

	private Pane fillCertPane(CertificateWrapper wrapper) throws IOException
	{
		de.dalrefen.ci.asn1.x509.Certificate cert;
		cert = wrapper.getCertificate();
		// Builds the on-screen view of the certificate and returns its pane; an IOException here
		// aborts the whole grid build.
		CIViewJavaFX processor = new CIViewJavaFX(cert, false, null, null);
		return processor.getPane();
	}

	/**
	 * The center panel - contains the header, the certificate list and the PIN fields.
	 * 
	 * @return the center panel
	 */
	private BorderPane buildCenterPanel()
	{
		BorderPane result = new BorderPane();
		result.setPadding(new Insets(3));
		result.setTop(buildTopPanel());
		result.setCenter(certificateScrollpane);
		result.setBottom(buildBottomPanel());
		return result;

	}

	/**
	 * The bottom panel - contains the password fields for setting the PIN.
	 * 
	 * @return the bottom panel
	 */
	private GridPane buildBottomPanel()
	{
		GridPane gridpane = new GridPane();
		gridpane.setPadding(new Insets(10, 0, 10, 0));
		gridpane.setVgap(5);
		gridpane.setHgap(10);
		CSLabel label = new CSLabel();
		label.setText(resources.getString("label.pin"));
		gridpane.add(label, 0, 0);
		// Sets a preferred width of about 15 characters; the field instance comes from
		// initCommands.
		passwordField.setPrefColumnCount(15);
		gridpane.add(passwordField, 1, 0);
		label = new CSLabel();
		label.setText(resources.getString("label.repeat"));
		gridpane.add(label, 0, 1);
		passwordField_repeat.setPrefColumnCount(15);
		gridpane.add(passwordField_repeat, 1, 1);
		return gridpane;
	}

	/**
	 * The top panel - contains the header and hint text for the call context.
	 * 
	 * @return the top panel
	 */
	private VBox buildTopPanel()
	{
		VBox result = new VBox();
		result.setPadding(new Insets(5));
		result.setSpacing(5);
		CSHeader lblHeader = new CSHeader();
		// Keys are built from the context's name, so a context named X reads "X.header" and
		// "X.body"; a missing key makes getString throw MissingResourceException and construction
		// fails.
		lblHeader.setText(resources.getString(callContext.name() + ".header"));
		result.getChildren().add(lblHeader);
		CSLabel lblHint = new CSLabel();
		lblHint.setText(resources.getString(callContext.name() + ".body"));
		result.getChildren().add(lblHint);
		// Empty label adds a blank line of spacing above the certificate list.
		result.getChildren().add(new Label(""));
		return result;
	}

	/**
	 * Creates the Bottom panel with control buttons.
	 */
	private BorderPane buildControlPanel()
	{
		BorderPane pane = new BorderPane();
		FlowPane center = new FlowPane(15, 15);
		center.setAlignment(Pos.CENTER);
		center.getChildren().add(cmdOK);
		center.getChildren().add(cmdCancel);
		pane.setCenter(center);
		return pane;
	}

	/**
	 * Initializes the command buttons.
	 */
	@Override
	protected void initCommands()
	{

		cmdOK = createButton("ok");
		// OK starts disabled; only the key-release filter on the repeat field enables it.
		cmdOK.setDisable(true);
		cmdOK.setOnAction(event -> ok_Action());

		cmdCancel = createButton("cancel");
		// Cancel records CMD_CANCEL before hiding, so callers can tell it apart from OK.
		cmdCancel.setOnAction(event -> {
			dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);
			hideDialog();
		});

		passwordField = new PasswordField();
		passwordField.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent event)
			{
				// Enter in the first field only moves focus; it never submits.
				passwordField_repeat.requestFocus();
			}
		});
		passwordField_repeat = new PasswordField();
		passwordField_repeat.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent event)
			{
				ok_Action();
			}
		});
		// Checked on every key release in the repeat field only: blank or whitespace-only text
		// disables OK and anything else enables it, whatever the first field holds.
		passwordField_repeat.addEventFilter(KeyEvent.KEY_RELEASED,
				event -> cmdOK.setDisable(StringUtils.isBlank(passwordField_repeat.getText())));
		passwordField.requestFocus();
	}

	private void ok_Action()
	{
		// Guard makes Enter in the repeat field do nothing while OK is disabled, so both ways of
		// submitting share the same precondition.
		if (!cmdOK.isDisabled())
		{
			// Exact string comparison: "1234" against "1243" raises the PIN_DONT_MATCH error alert
			// and leaves the dialog open with both entries in place.
			if (passwordField.getText().equals(passwordField_repeat.getText()))
			{
				dialogResult.setReason(DialogResult.Reason.CMD_OK);
				// The PIN reaches the caller as the result text, with the reason CMD_OK marking it
				// as accepted.
				dialogResult.setResult(passwordField.getText());
				hideDialog();
			}
			else
			{
				DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.PIN_DONT_MATCH, Alert.AlertType.ERROR);
			}
		}
	}

	public DialogResult showDialog()
	{
		// Passes the first PIN field to the base showDialog, then returns the inherited dialog
		// result with whatever reason the buttons recorded.
		showDialog(StageStyle.UTILITY, passwordField);
		return getDialogResult();
	}
}

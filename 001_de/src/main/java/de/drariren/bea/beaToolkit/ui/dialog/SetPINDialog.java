/*
 * Builds a JavaFX dialog that lists the given certificates and asks for a new PIN twice, returning
 * it only when both entries match. As in PINDialog, initCommands must run before the panels are
 * built, because those panels place the fields and buttons it creates. Enter in the first field
 * moves focus to the repeat field. Enter in the repeat field and the OK button both go through
 * okAction, which compares the two texts. A mismatch shows an error alert and keeps the dialog
 * open; Escape uses the inherited close request.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.PINDilaogContext;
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
	 * Bundle named after this class; besides the shared keys it has to provide label.repeat for
	 * the confirmation field.
	 */
	private static ResourceBundle	resources	= ResourceBundle.getBundle(SetPINDialog.class.getName());

	private ScrollPane				certificateScrollpane;

	/**
	 * Held as given, not copied; null or empty shows the not-found header instead of certificates.
	 */
	private List<CertificateWrapper> certificateWrapper = new ArrayList<>();

	private PINDilaogContext		callContext;

	private PasswordField			passwordField;
	/**
	 * The confirmation entry; its content alone decides whether OK is enabled.
	 */
	private PasswordField			passwordFieldRepeat;

	public SetPINDialog(	PINDilaogContext callCtx,
							List<CertificateWrapper> certificate)
	{
		super(resources);
		this.callContext = callCtx;

		certificateScrollpane = new ScrollPane();
		certificateScrollpane.setFocusTraversable(true);

		setCertificateWrapper(certificate);
		try
		{
			// Builds the grid again from the stored list; an IOException from a certificate view
			// is only logged.
			initTblCertificates();
		}
		catch (IOException ex)
		{
			log.error(ex.toString(), ex);
		}

		// Has to precede buildControlPanel and buildCenterPanel, which add cmdOK, cmdCancel and
		// both password fields created here.
		initCommands();

		BorderPane root = new BorderPane();
		root.setPadding(new Insets(10));

		scene = new Scene(root);
		scene.addEventHandler(
				KeyEvent.KEY_PRESSED,
				new EventHandler<KeyEvent>()
				{
					@Override
					public void handle(KeyEvent event)
					{
						// Only Escape is handled here; there is no F1 binding, and this class
						// creates no help command.
						if (event.getCode() == KeyCode.ESCAPE)
						{
							dialogCloseRequested();
						}
					};
				});

		root.setBottom(buildControlPanel());
		root.setCenter(buildCenterPanel());
	}

	@Override
	protected double getWidth()
	{
		// Falls back to 550 by 500 when no size is stored in the preferences.
		return getPreferences().getDouble("w", 550);
	}

	@Override
	protected double getHeight()
	{
		return getPreferences().getDouble("h", 500);
	}

	public void setCertificateWrapper(List<CertificateWrapper> cert)
	{
		// Redraws the grid right away, so the shown certificates follow each new list.
		this.certificateWrapper = cert;

		try
		{
			initTblCertificates();
		}
		catch (IOException e)
		{
			log.error(e.toString(), e);
		}
	}

	private void initTblCertificates() throws IOException
	{
		GridPane gPane = new GridPane();

		int row = 0;
		int count = 0;

		// Both null and an empty list produce one centred not-found row.
		if (certificateWrapper == null || certificateWrapper.isEmpty())
		{
			// No certificate found
			FlowPane fp = new FlowPane();
			fp.setAlignment(Pos.CENTER);
			CSHeader label = new CSHeader();
			label.setText(resources.getString("label.not_found"));
			fp.getChildren().add(label);
			gPane.addRow( row++, fp);
		}
		else
		{
			for ( CertificateWrapper wrapper : certificateWrapper)
			{
				gPane.addRow( row++, fillCertPane(wrapper));
				count++;
				// Prevents a trailing separator; with two certificates the rows are cert 0,
				// separator 1, cert 2.
				if( count < certificateWrapper.size())
				{
					Separator separator = new Separator( Orientation.HORIZONTAL);
					separator.setPadding( new Insets(5,5,5,5));
					gPane.addRow( row++, separator);
				}
			}
		}

		// Skipped if a certificate view threw above, so the earlier content remains visible.
		certificateScrollpane.setContent(gPane);
		certificateScrollpane.setFocusTraversable(true);
	}

	private Pane fillCertPane(CertificateWrapper wrapper) throws IOException
	{
		Certificate cert = wrapper.getCertificate();
		CIViewJavaFX processor = new CIViewJavaFX(
				cert,
				false,
				null,
				null
		);
		return processor.getPane();
	}

	private BorderPane buildCenterPanel()
	{
		BorderPane result = new BorderPane();
		result.setPadding(new Insets(3));

		result.setTop(buildTopPanel());
		result.setCenter(certificateScrollpane);
		result.setBottom(buildBottomPanel());

		return result;
	}

	private GridPane buildBottomPanel()
	{

		GridPane gridpane = new GridPane();
		gridpane.setPadding(new Insets(10,0,10,0));
		gridpane.setVgap(5);
		gridpane.setHgap(10);

		CSLabel label = new CSLabel();
		label.setText(resources.getString("label.pin"));

		gridpane.add(label, 0, 0);
		passwordField.setPrefColumnCount(15);
		gridpane.add(passwordField, 1, 0);

		label = new CSLabel();
		label.setText(resources.getString("label.repeat"));

		gridpane.add(label, 0, 1);
		// Both fields share the 15-column width and sit in column 1, one under the other.
		passwordFieldRepeat.setPrefColumnCount(15);
		gridpane.add(passwordFieldRepeat, 1, 1);
		return gridpane;
	}

	private VBox buildTopPanel()
	{
		VBox result = new VBox();
		result.setPadding(new Insets(5));
		result.setSpacing(5);

		CSHeader lblHeader = new CSHeader();
		// The context name selects the texts; a context named X needs X.header and X.body, or
		// ResourceBundle throws MissingResourceException.
		lblHeader.setText(resources.getString(callContext.name() + ".header"));
		result.getChildren().add(lblHeader);

		CSLabel lblHint = new CSLabel();
		lblHint.setText(resources.getString(callContext.name() + ".body"));
		result.getChildren().add(lblHint);

		result.getChildren().add(new Label(""));

		return result;
	}

	private BorderPane buildControlPanel()
	{
		BorderPane pane = new BorderPane();

		FlowPane center = new FlowPane(15, 15);
		center.setAlignment(Pos.CENTER);
		center.getChildren().add(cmdOK);
		center.getChildren().add(cmdCancel);

		pane.setCenter(center);
		// Only OK and Cancel are placed; cmdHelp is not assigned by this class's initCommands.
		return pane;
	}

	@Override
	protected void initCommands()
	{
		cmdOK = createButton("ok");
		// Stays disabled until the repeat field holds non-blank text.
		cmdOK.setDisable(true);
		cmdOK.setOnAction(event ->
		{
			okAction();
		});

		cmdCancel = createButton("cancel");
		cmdCancel.setOnAction(event ->
		{
			// Cancel sets only the reason; the result stays unset.
			dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);
			hideDialog();
		});

		passwordField = new PasswordField();
		passwordField.setOnAction(
				new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(ActionEvent event)
					{
						// Enter in the first field never submits; it only moves on to the
						// confirmation field.
						passwordFieldRepeat.requestFocus();
					}
				}
		);

		passwordFieldRepeat = new PasswordField();
		passwordFieldRepeat.setOnAction(
				new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(ActionEvent event)
					{
						okAction();
					}
				}
		);
		// Only the repeat field drives this check: typing in the first field alone leaves OK
		// disabled, and whitespace-only text counts as blank.
		passwordFieldRepeat.addEventFilter(
				KeyEvent.KEY_RELEASED,
				event -> cmdOK.setDisable(
						StringUtils.isBlank(passwordFieldRepeat.getText())
				)
		);

		passwordField.requestFocus();
	}

	private void okAction()
	{
		// This guard makes Enter in the repeat field do nothing while OK is disabled.
		if (!cmdOK.isDisabled())
		{
			// Exact string comparison: "1234" against "1234 " fails, because trailing spaces
			// count.
			if (passwordField.getText()
					.equals(passwordFieldRepeat.getText()))
			{
				dialogResult.setReason(DialogResult.Reason.CMD_OK);
				dialogResult.setResult(passwordField.getText());
				hideDialog();
			}
			else
			{
				// On a mismatch nothing is recorded and the dialog stays open, so the user can
				// correct either field.
				DialogFactory.getInstance()
						.popAlert(
								WarningKey.PIN_DONT_MATCH,
								Alert.AlertType.ERROR
						);
			}
		}
	}

	public DialogResult showDialog()
	{
		// The first password field is passed along with the utility stage style; the result is
		// read once the inherited call returns.
		showDialog(StageStyle.UTILITY, passwordField);
		return getDialogResult();
	}

}

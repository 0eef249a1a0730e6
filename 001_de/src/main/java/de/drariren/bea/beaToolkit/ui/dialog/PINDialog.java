/*
 * Builds a JavaFX dialog that lists the certificates passed in and asks for a PIN, handing the
 * typed text back through the inherited dialog result. The constructor first renders the
 * certificate list into a scroll pane. It then calls initCommands to create the buttons and the
 * password field, and only after that builds the panels that place those controls, so this order
 * must be kept. The OK button stays disabled until the field holds non-blank text. Both the button
 * and Enter in the field store the text with reason CMD_OK and hide the dialog.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.PINDilaogContext;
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

public class PINDialog extends AbstractDialog
{

	/**
	 * Bundle named after this class; it supplies the labels and the header and body texts that
	 * depend on the call context.
	 */
	private static ResourceBundle	resources	= ResourceBundle.getBundle(PINDialog.class.getName());

	private ScrollPane				certificateScrollpane;

	/**
	 * The list is held as given, not copied, and may be null, in which case the not-found message
	 * is shown.
	 */
	private List<CertificateWrapper> certificateWrapper = new ArrayList<>();

	private PINDilaogContext		callContext;

	private PasswordField			passwordField;

	public PINDialog(	PINDilaogContext callCtx,
						List<CertificateWrapper> certificate)
	{
		super(resources);
		this.callContext = callCtx;

		certificateScrollpane = new ScrollPane();
		certificateScrollpane.setFocusTraversable(true);

		setCertificateWrapper(certificate);
		try
		{
			// Builds the grid again from the list just stored; an IOException from a certificate
			// view is only logged.
			initTblCertificates();
		}
		catch (IOException ex)
		{
			log.error(ex.toString(), ex);
		}

		// Must come before the panels below: buildBottomPanel and buildControlPanel use
		// passwordField and the buttons created here, which are null until this call.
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
						// Escape goes through the inherited close request, not the cancel handler;
						// F1 opens help just like the help button.
						if (event.getCode() == KeyCode.ESCAPE)
						{
							dialogCloseRequested();
						}
						if (event.getCode() == KeyCode.F1)
						{
							showHelp();
						}
					};
				});

		root.setBottom(buildControlPanel());
		root.setCenter(buildCenterPanel());
	}

	@Override
	protected double getWidth()
	{
		// The size comes from stored preferences, falling back to 550 by 500 when none is saved.
		return getPreferences().getDouble("w", 550);
	}

	@Override
	protected double getHeight()
	{
		return getPreferences().getDouble("h", 500);
	}

	public void setCertificateWrapper(List<CertificateWrapper> cert)
	{
		// Replacing the list redraws the certificate grid at once, so callers can swap
		// certificates after construction.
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

		// Null and empty lists both give a single centred not-found header in row 0.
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
				// Separators go only between entries; for three certificates the rows are cert 0,
				// separator 1, cert 2, separator 3, cert 4, with none after the last.
				if( count < certificateWrapper.size())
				{
					Separator separator = new Separator( Orientation.HORIZONTAL);
					separator.setPadding( new Insets(5,5,5,5));
					gPane.addRow( row++, separator);
				}
			}
		}

		// Reached only when every certificate pane was built; an exception above skips this, so
		// the previous content stays.
		certificateScrollpane.setContent(gPane);
		certificateScrollpane.setFocusTraversable(true);
	}

	private Pane fillCertPane(CertificateWrapper wrapper) throws IOException
	{
		Certificate cert = wrapper.getCertificate();
		// Each certificate gets its own view instance, and that view's pane becomes one grid row;
		// its IOException passes up to the caller of initTblCertificates.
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
		
		return gridpane;
	}

	private VBox buildTopPanel()
	{
		VBox result = new VBox();
		result.setPadding(new Insets(5));
		result.setSpacing(5);

		CSHeader lblHeader = new CSHeader();
		// Keys are the context constant's name plus a suffix, so a context named X reads X.header
		// and X.body; a missing key makes ResourceBundle throw MissingResourceException.
		lblHeader.setText(resources.getString(callContext.name() + ".header"));
		result.getChildren().add(lblHeader);

		CSLabel lblHint = new CSLabel();
		lblHint.setText(resources.getString(callContext.name() + ".body"));
		result.getChildren().add(lblHint);

		// The empty label adds vertical space before the certificate list.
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
		pane.setRight(cmdHelp);
		return pane;
	}

	@Override
	protected void initCommands()
	{
		cmdOK = createButton("ok");
		// Starts disabled because the field is empty; the key-release filter below enables it.
		cmdOK.setDisable(true);
		cmdOK.setOnAction(event ->
		{
			dialogResult.setResult(passwordField.getText());
			dialogResult.setReason(DialogResult.Reason.CMD_OK);
			hideDialog();
		});

		cmdCancel = createButton("cancel");
		cmdCancel.setOnAction(event ->
		{
			// Cancel records only the reason and leaves the result unset, so callers must tell OK
			// from cancel by the reason.
			dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);
			hideDialog();
		});

		cmdHelp = createButton("help");
		cmdHelp.setOnAction(event ->
		{
			showHelp();
		});

		passwordField = new PasswordField();
		passwordField.setOnAction(
				new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(ActionEvent event)
					{
						// Enter submits only while OK is enabled, so a blank PIN cannot be
						// confirmed from the keyboard either.
						if (!cmdOK.isDisabled())
						{
							dialogResult.setReason(DialogResult.Reason.CMD_OK);
							dialogResult.setResult(passwordField.getText());
							hideDialog();
						}
					}
				}
		);
		// Checked after each key release; blank means null, empty or whitespace only, so a PIN
		// made of spaces keeps OK disabled.
		passwordField.addEventFilter(
				KeyEvent.KEY_RELEASED,
				event -> cmdOK.setDisable(
						StringUtils.isBlank(passwordField.getText())
				)
		);
		passwordField.requestFocus();

	}

	public DialogResult showDialog()
	{
		// Passes the password field and the utility stage style to the inherited showDialog, then
		// reads the result back once that call returns.
		showDialog(StageStyle.UTILITY, passwordField);
		return getDialogResult();
	}

}

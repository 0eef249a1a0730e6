/*
 * Shows every certificate stored under one alias in a modal dialog with a header, a hint, a
 * scrollable list and one OK button. Each certificate is rendered by CIViewJavaFX, with separators
 * between entries or a "not found" notice when the list is empty. The constructor must build the
 * scroll pane and the OK button before the panels that place them, and it sets the scene before
 * showDialog is called. showDialog blocks until the window is hidden, then returns the result,
 * after AbstractDialog has saved the window size.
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
 * <p>Class CertificatesDialog dialog to display information of certificates for the user.</p>
 * <p>This dialog shows all certificates having the same alias.</p>
 * <p>Width and height are taken from the preferences.</p>
 * <p>Only an OK-button is offered.</p>
 */
public class CertificatesDialog extends AbstractDialog
{
	/**
	 * Bundle named after this class, used for the header, the hint, the empty-list text and the OK
	 * button keys.
	 */
	private static ResourceBundle resources = ResourceBundle.getBundle(CertificatesDialog.class.getName());

	private ScrollPane certificateScrollpane;

	private List<CertificateWrapper> certificateWrapper = new ArrayList<CertificateWrapper>();

	@Override
	protected double getWidth()
	{
		// The size is restored from this class's preference node and saved back on close or when
		// the result is read. The defaults of 550 by 500 apply only when nothing is stored.
		return getPreferences().getDouble("w", 550);
	}
	@Override
	protected double getHeight()
	{
		return getPreferences().getDouble("h", 500);
	}

	public CertificatesDialog(List<CertificateWrapper> certificatesForAlias)
	{
		super(resources);
		// Created before setCertificateWrapper, because initTblCertificates writes its content
		// into this pane.
		certificateScrollpane = new ScrollPane();
		certificateScrollpane.setFocusTraversable(true);
		setCertificateWrapper(certificatesForAlias);
		try
		{
			initTblCertificates();
		}
		catch (IOException ex)
		{
			log.error(ex.toString(), ex);
		}
		// Must run before buildControlPanel, which adds cmdOK to the layout.
		initCommands();
		BorderPane root = new BorderPane();
		root.setPadding(new Insets(10));
		scene = new Scene(root);

		// allows to close via escape key
		scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			@Override
			public void handle(KeyEvent t)
			{
				if (t.getCode() == KeyCode.ESCAPE)
				{
					// Escape takes the same path as closing the window: the size is saved, the
					// reason is set to CMD_CANCEL, and the dialog is hidden.
					dialogCloseRequested();
				}
			}
		});

		root.setBottom(buildControlPanel());
		root.setCenter(buildCenterPanel());
	}

	/**
	 * The lower panel: a control panel with the OK button.
	 * @return the control panel
	 */
	private BorderPane buildControlPanel()
	{
		// pane to build control panel
		BorderPane pane = new BorderPane();

		// panel to place some button inside
		FlowPane center = new FlowPane(15, 15); // alignment=center, hgap=15,
													// vgap=15
		center.setAlignment(Pos.CENTER);
		center.getChildren().add(cmdOK);
		pane.setCenter(center);

		return pane;
	}

	@Override
	protected void initCommands()
	{
		// Only the OK button exists. cmdCancel and cmdHelp stay null, so super.initCommands wires
		// only OK, which sets the reason to CMD_OK.
		cmdOK = createButton("ok");
		super.initCommands();
	}

	/**
	 * sets up the table of certificates
	 * @throws IOException
	 */
	private void initTblCertificates() throws IOException
	{
		GridPane gPane = new GridPane();

		int row = 0;
		int count = 0;
		if (certificateWrapper != null && !certificateWrapper.isEmpty())
			for (CertificateWrapper wrapper : certificateWrapper)
			{
				gPane.addRow(row++, fillCertPane(wrapper));
				count++;

				// Separators go only between entries: three certificates use rows 0, 2 and 4, with
				// separators in rows 1 and 3.
				if (count < certificateWrapper.size())
				{
					// separator
					Separator separator = new Separator(Orientation.HORIZONTAL);
					separator.setPadding(new Insets(5, 5, 5, 5));
					gPane.addRow(row++, separator);
				}
			}
		else
		{
			// A null or empty list shows a centred "label.not_found" header instead of
			// certificates.
			FlowPane fp = new FlowPane();
			fp.setAlignment(Pos.CENTER);

			CSHeader label = new CSHeader();
			label.setText(resources.getString("label.not_found"));
			fp.getChildren().add(label);
			gPane.addRow(row++, fp);
		}
		certificateScrollpane.setContent(gPane);
		certificateScrollpane.setFocusTraversable(true);
	}

	private Pane fillCertPane(CertificateWrapper wrapper) throws IOException
	{
		Certificate cert = wrapper.getCertificate();
		
		// No short form, expiry checked against the current time, and the default locale for
		// formatting.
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

	/**
	 * Panel representing the upper portion of the dialog: a header and a hint.
	 */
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

		// An empty label works as vertical spacing between the hint and the certificate list.
		result.getChildren().add(new Label(""));

		return result;
	}

	/**
	 * Replaces the scroll pane's content, so calling this after construction redraws the list. A
	 * failure while building is only logged.
	 */
	public void setCertificateWrapper(List<CertificateWrapper> certificateWrapper)
	{
		this.certificateWrapper = certificateWrapper;
		try
		{
			initTblCertificates();
		}
		catch (IOException e)
		{
			log.error(e.toString(), e);
		}
	}

	public DialogResult showDialog()
	{
		// Uses a utility-style window and gives focus to OK. The call blocks until the dialog is
		// hidden, so the returned result already holds the final reason.
		showDialog(StageStyle.UTILITY, cmdOK);
		return getDialogResult();
	}
}

/*
 * Shows fixed explanatory texts, the given user ID and a view of the given X.509 certificate, with
 * OK and Cancel buttons, and returns the DialogResult. The certificate is converted once in the
 * constructor. That cert field then decides both whether the certificate view is built and whether
 * OK can be pressed. The size is read from preferences, with 650 by 600 as defaults, unlike the
 * other dialogs here, which return null preferences.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.style.BorderedTitledPane;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

public class UserKeyStoreDialog extends AbstractDialog
{

	private static ResourceBundle resources = ResourceBundle.getBundle(UserKeyStoreDialog.class.getName());

	private final String userId;

	private FlatCertificate cert = null;

	public UserKeyStoreDialog(String userId, X509Certificate certificate)
	{
		super(resources);
		this.userId = userId;
		try
		{
			// If conversion fails, the error is logged and cert stays null. The certificate view is
			// then left out and OK is disabled.
			cert = Certificate.forX509(certificate);
		}
		catch (CertificateEncodingException | ParseException ex)
		{
			LOG.error("", ex);
		}

		// Must run before buildControlPanel, which puts cmdOK and cmdCancel into the layout.
		initCommands();

		BorderPane root = new BorderPane();
		root.setPadding(new Insets(5));

		scene = new Scene(root);

		scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{

			@Override
			public void handle(KeyEvent t)
			{
				if (t.getCode() == KeyCode.ESCAPE)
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
		// Uses the key "w" with 650 as the fallback when nothing is stored; getHeight does the
		// same with "h" and 600.
		return getPreferences().getDouble("w", 650);
	}

	@Override
	protected double getHeight()
	{
		return getPreferences().getDouble("h", 600);
	}

	@Override
	protected void initCommands()
	{
		// Both buttons are created first, so they already exist when super.initCommands runs.
		cmdOK = createButton("ok");
		cmdCancel = createButton("cancel");
		super.initCommands();
	}

	private VBox buildTitlePanel()
	{
		VBox result = new VBox();
		result.setPadding(new Insets(3));

		// The empty labels below act as blank lines between the text blocks.
		result.getChildren().add(new CSLabel(resources.getString("dialog.line1.text")));
		result.getChildren().add(new Label(""));

		BorderedTitledPane line2 = new BorderedTitledPane(resources.getString("dialog.line2.header"), new CSLabel(
				resources.getString("dialog.line2.text")));
		result.getChildren().add(line2);

		result.getChildren().add(new Label(""));

		BorderedTitledPane line3 = new BorderedTitledPane(resources.getString("dialog.line3.header"), new CSLabel(
				resources.getString("dialog.line3.text")));
		result.getChildren().add(line3);
		result.getChildren().add(new Label(""));

		result.getChildren().add(buildUserIdPanel());

		return result;
	}

	private HBox buildUserIdPanel()
	{
		HBox result = new HBox();
		result.setPadding(new Insets(5));
		result.setSpacing(5);

		CSHeader lblHeader = new CSHeader();
		lblHeader.setText(resources.getString("userId"));
		result.getChildren().add(lblHeader);

		CSLabel lblHint = new CSLabel();
		lblHint.setText(userId);

		result.getChildren().add(lblHint);

		return result;
	}

	private VBox buildCertificatePanel()
	{
		VBox result = new VBox();
		result.setPadding(new Insets(5));
		result.setSpacing(5);

		if (cert != null)
		{
			// Only built when the conversion in the constructor succeeded; with a null cert the
			// panel stays an empty VBox.
			CIViewJavaFX processor = new CIViewJavaFX(cert, false, null, null);

			result.getChildren().add(processor.getPane());
		}

		return result;
	}

	private BorderPane buildCenterPanel()
	{
		BorderPane result = new BorderPane();
		result.setPadding(new Insets(3));

		result.setTop(buildTitlePanel());
		result.setCenter(buildCertificatePanel());

		return result;
	}

	private BorderPane buildControlPanel()
	{
		BorderPane pane = new BorderPane();

		FlowPane center = new FlowPane(15, 15);

		center.setAlignment(Pos.CENTER);
		cmdOK.setDisable(cert == null);
		center.getChildren().add(cmdOK);
		center.getChildren().add(cmdCancel);

		pane.setCenter(center);

		return pane;
	}

	public DialogResult showDialog()
	{
		// Blocks the caller until the queued show call has returned on the JavaFX thread, then
		// reads the result. It must not be called on the JavaFX thread, or the latch is never
		// counted down.
		final CountDownLatch latch = new CountDownLatch(1);
		Platform.runLater(new Runnable()
		{

			@Override
			public void run()
			{
				showDialog(StageStyle.DECORATED, cmdOK, true, true);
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

		// If the wait is interrupted, the error is logged and the result is read anyway.
		return getDialogResult();
	}
}

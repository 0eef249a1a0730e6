package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.DialogResult;

import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.web.WebView;
import javafx.stage.StageStyle;

public class ShowHTMLDialog extends AbstractDialog
{

	private static ResourceBundle resources = ResourceBundle.getBundle(ShowHTMLDialog.class.getName());

	private String title;

	private WebView webView;

	/**
	 * Constructs this new dialog for viewing HTML dialog with standard chrome.
	 * 
	 * @param title The dialog title
	 * @param html The HTML content
	 */
	public ShowHTMLDialog(String title, String html)
	{
		// The constructor calls initCommands before building the control panel, which adds cmdOK.
		super(resources);
		this.title = title;
		initCommands();
		webView = new WebView();
		// The string is rendered as HTML markup, not loaded as a URL.
		webView.getEngine().loadContent(html);
		BorderPane root = new BorderPane();
		root.setPadding(new Insets(10));
		scene = new Scene(root);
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
		// Size is read from stored preferences under "w" and "h", defaulting to 600 x 400.
		return getPreferences().getDouble("w", 600);
	}

	@Override
	protected double getHeight()
	{
		return getPreferences().getDouble("h", 400);
	}

	@Override
	protected void initCommands()
	{
		// cmdOK must exist before the control panel is built; it is the only button.
		cmdOK = createButton("ok");
		super.initCommands();
	}

	/**
	 * Creates the Bottom panel with control buttons.
	 * 
	 * @return pane with form buttons
	 */
	private BorderPane buildControlPanel()
	{
		BorderPane pane = new BorderPane();
		FlowPane center = new FlowPane(15, 15);
		center.setAlignment(Pos.CENTER);
		center.getChildren().add(cmdOK);
		pane.setCenter(center);
		return pane;
	}

	/**
	 * The center pane contains the web view showing the HTML content.
	 * 
	 * @return pane with the web view
	 */
	private BorderPane buildCenterPanel()
	{
		BorderPane result = new BorderPane();
		result.setPadding(new Insets(0));
		result.setCenter(webView);
		return result;
	}

	@Override
	protected String getTitle()
	{
		// Returns the title given to the constructor rather than one from the bundle.
		return title;
	}

	public DialogResult showDialog()
	{
		// Focus starts on OK so Enter can confirm right away.
		showDialog(StageStyle.DECORATED, cmdOK);
		return getDialogResult();
	}

}

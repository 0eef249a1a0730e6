package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.style.CSButton;
import de.drariren.bea.beaToolkit.util.BrowserUtil;
import de.drariren.bea.beaToolkit.util.Messages;

import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.animation.PauseTransition;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Common code for the various dialogs.
 * 
 */
public abstract class AbstractDialog
{

	/**
	 * Logger.
	 */
	protected static Logger log;

	/**
	 * Accept button.
	 */
	protected CSButton cmdOK;

	/**
	 * Cancel button.
	 */
	protected CSButton cmdCancel;

	/**
	 * Help button.
	 */
	protected CSButton cmdHelp;

	/**
	 * Main scene.
	 */
	protected Scene scene;

	/**
	 * Result of the dialog.
	 */
	protected DialogResult dialogResult = new DialogResult();

	/**
	 * Main dialog frame.
	 */
	protected Stage stage;

	/**
	 * The default localized resource bundle for the dialog.
	 */
	private ResourceBundle resources;

	/**
	 * Get the default width of the dialog.
	 * @return default dialog width
	 */
	protected abstract double getWidth();

	/**
	 * Get the default height of the dialog.
	 * @return default dialog height
	 */
	protected abstract double getHeight();

	/**
	 * Protected default Constructor.
	 * @param resources localized resource bundle for the dialog
	 */
	protected AbstractDialog(ResourceBundle resources)
	{
		// Every construction reassigns the shared static logger, so it carries the category of the
		// most recently created dialog subclass.
		log = LogManager.getLogger(getClass());
		this.resources = resources;
	}

	/**
	 * This will fire if the dialog will close.
	 */
	protected void dialogCloseRequested()
	{
		// The scene size is stored under "w" and "h", which subclasses read back as their default
		// size. A failed save is only logged and the close still goes ahead.
		Preferences prefs = getPreferences();
		if (prefs != null)
		{
			try
			{
				prefs.putDouble("w", scene.getWidth());
				prefs.putDouble("h", scene.getHeight());
				prefs.flush();
			}
			catch (Exception ex)
			{
				log.error("", ex);
			}
		}
		// Closing by the window button or Escape counts as a cancel and clears any result a
		// subclass has set.
		dialogResult.setResult(null);
		dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);
		hideDialog();
	}

	/**
	 * Opens the help page in the browser.
	 */
	protected void showHelp()
	{
		String url = null;
		try {
			// The help page key is optional. Without it, only the base help URL is opened.
			url = resources.getString("button.help.page");
		} catch (Exception ex) {
			log.debug(ex.getMessage());
		}
		try
		{
			// The beaServerHelpUrl system property overrides the base URL. The page is appended
			// with no separator, so the base must end with "/" when the page name does not start
			// with one.
			url = System.getProperty("beaServerHelpUrl", "https://handbuch.bea-brak.de/") + (url==null?"":url);
			log.info("show " + url);
			BrowserUtil.browse(url);
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
		}
	}

	/**
	 * Opens a specific help page in the browser.
	 * @param url url of specific help page
	 */
	protected void showHelp(String url)
	{
		// Unlike the no-argument overload, a null page opens nothing at all instead of falling
		// back to the base URL.
		if (url == null) {
			log.info("help uri is null -> return");
			return;
		}
		try
		{
			url = System.getProperty("beaServerHelpUrl", "https://handbuch.bea-brak.de/") + url;
			log.info("show " + url);
			BrowserUtil.browse(url);
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
		}
	}

	protected Preferences getPreferences()
	{
		// Preferences path de/drariren/bea/dialog/<simple class name>. Each dialog class keeps
		// its own size, and classes sharing a simple name share the same entry.
		Preferences prefs = Preferences.userRoot().node("de");
		prefs = prefs.node("drariren");
		prefs = prefs.node("bea");
		prefs = prefs.node("dialog");
		prefs = prefs.node(getClass().getSimpleName());
		return prefs;
	}
	
	/**
	 * Hides the current dialog.
	 */
	protected void hideDialog()
	{
		// This only works once showDialog has attached the scene to a window.
		scene.getWindow().hide();
	}

	/**
	 * attaches handlers to the command buttons.
	 */
	protected void initCommands()
	{
		// Buttons must be created before this call, and a null button gets no handler. OK and
		// Cancel set only the reason and leave the result untouched.
		if (cmdOK != null)
		{
			cmdOK.setOnAction(event -> {
				dialogResult.setReason(DialogResult.Reason.CMD_OK);
				hideDialog();
			});
		}
		if (cmdCancel != null)
		{
			cmdCancel.setOnAction(event -> {
				dialogResult.setReason(DialogResult.Reason.CMD_CANCEL);
				hideDialog();
			});
		}
		if (cmdHelp != null)
		{
			cmdHelp.setOnAction(event -> showHelp());
		}
	}

	protected CSButton createButton(String key)
	{
		CSButton button = new CSButton();
		// The text key is mandatory and a missing one throws to the caller. The tooltip and image
		// keys are optional.
		button.setText(resources.getString("button." + key + ".text"));
		try {
			Tooltip tooltip = new Tooltip();
			tooltip.setText(resources.getString("button." + key + ".tooltiptext"));
			button.setTooltip(tooltip);
		} catch (Exception ex) {
			/* no tooltip for command button defined. a missing tooltip is not crucial,
			 * the user can still read the button text.
			 */
			log.debug(ex.getMessage());
		}
		try {
			String imagePath = resources.getString("button." + key + ".image");
			if (imagePath != null && !imagePath.isEmpty()) {
				// A path without a leading "/" resolves relative to the subclass's package. A path
				// that finds no resource fails here and is logged.
				Image image = new Image(getClass().getResourceAsStream(resources.getString("button." + key + ".image")));
				button.setGraphic(new ImageView(image));
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return button;
	}

	protected String getTitle()
	{
		return resources.getString("dialog.title");
	}

	protected void showDialog(StageStyle style, Node node)
	{
		// By default the dialog is modal and blocks until it is hidden.
		showDialog(style, node, true, false);
	}

	protected void showDialog(StageStyle style, Node node, boolean showAndWait, boolean alwaysOnTop)
	{
		// Each call builds a new stage owned by the primary stage, which blocks input to every
		// other window.
		stage = new Stage();
		stage.initOwner(BeaToolkitContext.getInstance().getPrimaryStage());
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.initStyle(style);
		stage.setAlwaysOnTop(alwaysOnTop);
		stage.setResizable(true);
		stage.setOnCloseRequest(event -> dialogCloseRequested());
		stage.getIcons().add(new Image(AbstractDialog.class.getResourceAsStream("/images/beA.png")));
		stage.setTitle(getTitle());
		stage.setScene(scene);

		/*
		 * change dialog sizing...: - fix width and height for default dialogs - for ALL certificates ok (alert) dialog
		 * we have to switch over the size to parent scene
		 */
		if (getTitle() != null && getTitle().equals(Messages.get("sign.privilege.action.safeids.alert.title")))
			stage.sizeToScene();
		else
		{
			stage.setWidth(getWidth());
			stage.setHeight(getHeight());
		}

		if (node != null)
			node.requestFocus();
		
		stage.requestFocus();
		stage.toFront();
		
		if (alwaysOnTop)
		{
			// Always-on-top lasts only 2 seconds to bring the dialog forward. After that it
			// behaves like a normal window.
			final PauseTransition delay = new PauseTransition(Duration.seconds(2));
			delay.setOnFinished(event -> stage.setAlwaysOnTop(false));
			delay.play();
		}

		// With show() this returns at once, so reading the result afterwards happens before the
		// user has acted.
		if (showAndWait)
			stage.showAndWait();
		else
			stage.show();
	}

	protected DialogResult getDialogResult()
	{
		// This reads the stage, so it must run after showDialog. It stores the stage size
		// including decorations, whereas a close request stores the scene size.
		Preferences prefs = getPreferences();
		if (prefs != null)
		{
			try
			{
				prefs.putDouble("w", stage.getWidth());
				prefs.putDouble("h", stage.getHeight());
				prefs.flush();
			}
			catch (Exception ex)
			{
				log.error("", ex);
			}
		}
		return dialogResult;
	}

	public Scene getScene() {
		return scene;
	}
}

/*
 * Shows a message dialog with a header, a scrollable detail text, an alert icon on the left and a
 * single OK button below. Each constructor builds the controls on the FX thread through
 * FXPlatformExecutor.runAndWait, creating cmdOK in initCommands before initDialog lays out the
 * scene. Only after that does it fill the labels from the calling thread. showDialog also runs on
 * the FX thread, waits until the dialog call returns and then reads the result from
 * AbstractDialog. The size comes from the width and height fields, which the parent reads through
 * getWidth and getHeight.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.IconPath;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.bea.beaToolkit.util.FXPlatformExecutor;

import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

/**
 * Diese Klasse zeigt einen Dialog mit einer Nachricht an.
 */
public class WarningDialog extends AbstractDialog
{
    /**
     * Static, so one bundle named after this class is loaded once and handed to every instance
     * through the AbstractDialog constructor.
     */
    private static ResourceBundle resources = ResourceBundle.getBundle(WarningDialog.class.getName());

    private CSHeader lblHeader;

    private CSLabel lblDetails;

    private ImageView imgHint;

    private String title;

    /**
     * The defaults of 500 by 275 apply to the constructors that take no size; the sized
     * constructor overwrites both.
     */
    private double width = 500.0d;

    private double height = 275d;

    protected String buttonTextPropertyKey;

    public CSHeader getLblHeader()
    {
        return this.lblHeader;
    }

    public WarningDialog(WarningKey key, Alert.AlertType alertType)
    {
        this(key.getTitle(), key.getMessage(), alertType);
    }

    /**
     * Only the details label receives text here: the header stays empty, no icon is loaded and the
     * given size replaces the defaults.
     */
    public WarningDialog(String title, String body, double width, double height, String buttonTextPropertyKey)
    {
        super(resources);

        this.title = title;
        this.width = width;
        this.height = height;
        this.buttonTextPropertyKey = buttonTextPropertyKey;

        // initCommands must run before initDialog, because buildControlPanel places cmdOK into the
        // layout. Both build controls, so they run on the FX thread, which is started if needed.
        FXPlatformExecutor.runAndWait(() -> { initCommands(); initDialog(); });

        this.lblDetails.setText(body);
    }


    public WarningDialog(String title, String msg, Alert.AlertType alertType)
    {
        super(resources);

        this.title = title;

        FXPlatformExecutor.runAndWait(() -> { initCommands(); initDialog(); });

        // This runs after runAndWait has returned, so lblHeader and lblDetails already exist; the
        // header repeats the window title.
        this.lblHeader.setText(title);
        this.lblDetails.setText(msg);
        switchImage(alertType);
    }


    private void initDialog()
    {
        BorderPane root = new BorderPane();
        root.setPadding(new Insets(10));
        scene = new Scene(root);

        // Abbruch bei ESCAPE
        scene.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.ESCAPE)
            {
                dialogCloseRequested();
            }
        });

        // aufbau der Kommandoflaeche
        root.setBottom(buildControlPanel());

        // aufbau des Zentralen Panels, in dem die Info-Bilder und Texte angezeigt werden
        root.setCenter(buildCenterPanel());
    }


    @Override
    protected Preferences getPreferences()
    {
        return null;
    }


    /**
     * @see de.drariren.bea.beaToolkit.ui.dialog.AbstractDialog#getWidth()
     */
    @Override
    protected double getWidth()
    {
        return width;
    }


    /**
     * @see de.drariren.bea.beaToolkit.ui.dialog.AbstractDialog#getHeight()
     */
    @Override
    protected double getHeight()
    {
        return height;
    }


    /**
     * Setzt die gewuenschte Breite des Dialoges
     */
    public void setWidth(double _width)
    {
        width = _width;
    }


    /**
     * Setzt die gewuenschte Hoehe des Dialoges
     */
    public void setHeight(double _height)
    {
        height = _height;
    }


    /**
     * Erzeugt die Commands
     */
    @Override
    protected void initCommands()
    {
        // cmdOK is assigned before the parent's initCommands runs, so it already exists for
        // anything the parent does there and for buildControlPanel afterwards.
        cmdOK = createButton("ok");
        super.initCommands();
    }


    protected BorderPane buildControlPanel()
    {
        BorderPane pane = new BorderPane();
        FlowPane center = new FlowPane(15, 15);
        center.setAlignment(Pos.CENTER);
        center.getChildren().add(cmdOK);
        pane.setCenter(center);

        return pane;
    }


    protected BorderPane buildCenterPanel()
    {
        BorderPane result = new BorderPane();
        result.setPadding(new Insets(10));

        VBox vbox = new VBox();
        vbox.setPadding(new Insets(5));
        vbox.setSpacing(10);

        lblHeader = new CSHeader();
        vbox.getChildren().add(lblHeader);

        lblDetails = new CSLabel();
        vbox.getChildren().add(lblDetails);

        // Fitting the width makes the labels take the scroll pane's width, while not fitting the
        // height lets long detail text scroll vertically instead of stretching the dialog.
        ScrollPane scrollPane = new ScrollPane(vbox);
        scrollPane.setFitToWidth(true);
        scrollPane.setFitToHeight(false);
        scrollPane.setStyle("-fx-background-color:transparent;");
        result.setCenter(scrollPane);

        // The view is left empty here, and only switchImage gives it an image.
        imgHint = new ImageView();
        BorderPane.setAlignment(imgHint, Pos.CENTER_LEFT);
        result.setLeft(imgHint);

        return result;
    }


    /**
     * Laedt ein Bild und stellt es im Dialog dar
     */
    private void switchImage(Alert.AlertType alertType)
    {
        String imgName = IconPath.INFO.toString();

        // ERROR and WARNING get their own icons; every other type, such as INFORMATION,
        // CONFIRMATION or NONE, falls back to the info icon.
        switch (alertType)
        {
            case ERROR:
                imgName = IconPath.ERROR.toString();
                break;

            case WARNING:
                imgName = IconPath.WARNING.toString();
                break;

            default:
                imgName = IconPath.INFO.toString();
                break;
        }

        // The icon path is resolved as a class resource and turned into the URL string form that
        // Image loads from.
        Image image = new Image(getClass().getResource(imgName).toExternalForm());
        imgHint.setImage(image);
    }


    /**
     * Zeigt den Dialog an
     *
     * @return DialogResult
     */
    public DialogResult showDialog()
    {
        // runAndWait blocks the caller until showDialog on the FX thread returns, so
        // getDialogResult below is read only after that call has finished.
        FXPlatformExecutor.runAndWait(() -> showDialog(StageStyle.DECORATED, cmdOK, true, true));

        return getDialogResult();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTitle()
    {
        return title;
    }


    /**
     * @param _lblHeader the lblHeader to set
     */
    public void setLblHeader(CSHeader _lblHeader)
    {
        lblHeader = _lblHeader;
    }


    /**
     * @param _lblDetails the lblDetails to set
     */
    public void setLblDetails(CSLabel _lblDetails)
    {
        lblDetails = _lblDetails;
    }


    public CSLabel getLblDetails()
    {
        return this.lblDetails;
    }
}

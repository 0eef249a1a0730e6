/*
 * Wraps a JavaFX FileChooser for picking one file to open, several files to open, or a file to
 * save, and remembers the last used directory under a preference key. Each show method first sets
 * the initial directory from preferences, falling back to user.home. It then, on the JavaFX
 * thread, opens the chooser over a temporary transparent, always-on-top stage owned by the primary
 * stage, blocking the caller meanwhile. Afterwards it stores the parent directory of the
 * selection. Results travel from the JavaFX thread back to the caller through instance fields.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.util.FXPlatformExecutor;

import java.io.File;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileChooserDialog {

  private static final Logger LOG = LogManager.getLogger(FileChooserDialog.class);

  /**
   * Preference key within this class's node; dialogs sharing a key share the remembered directory.
   */
  private final String key;

  private final FileChooser fileChooser;

  /**
   * A new stage is created on every show call and hidden when the chooser closes.
   */
  private Stage stage;

  /**
   * Kept as a field because the lambda run on the JavaFX thread cannot assign a local variable of
   * the caller.
   */
  private List<File> selectedFiles;

  private File selectedFile;

  /**
   * Constructor of the FileChooserDialog.
   *
   * @param key preference key under which the last used directory is stored
   */
  public FileChooserDialog(String key, String title, String initialFileName) {
    this.key = key;
    fileChooser = new FileChooser();
    // The single filter is derived from the initial name's extension; for "report.pdf" the filter
    // reads "PDF Datei (*.pdf)" with pattern "*.pdf".
    String extension = FilenameUtils.getExtension(initialFileName);
    FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(extension.toUpperCase() + " Datei (*."
                                                                            + extension + ")",
                                                                            "*." + extension);
    fileChooser.getExtensionFilters().add(extFilter);
    fileChooser.setInitialFileName(initialFileName);
    fileChooser.setTitle(title);
  }

  /**
   * Uses the given filters as they are and sets no initial file name.
   */
  public FileChooserDialog(String key, String title, List<FileChooser.ExtensionFilter> filter) {
    this.key = key;
    fileChooser = new FileChooser();
    fileChooser.getExtensionFilters().addAll(filter);
    fileChooser.setTitle(title);
  }

  /**
   * Call this method to show this dialog.
   *
   * @return the selected files or null if nothing was selected.
   */
  @SuppressWarnings("java:S1193")
  public List<File> showOpenMultipleDialog() {
    LOG.info("");
    // Read on the calling thread before the JavaFX work starts.
    setInitialDirectory();

    FXPlatformExecutor.runAndWait(() -> {

      try {
        // The chooser is opened with this stage as its owner, and the stage is shown first.
        stage = new Stage();
        stage.initOwner(BeaToolkitContext.getInstance().getPrimaryStage());
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setAlwaysOnTop(true);
        stage.show();
        selectedFiles = fileChooser.showOpenMultipleDialog(stage);
      }
      catch (IllegalArgumentException iae) {
        // initial directory is set but does not exist anymore
        storeInitialDirectory(System.getProperty("user.home"));
        setInitialDirectory();
        // Retries once from user.home; an exception from the retry is not caught by this try
        // block.
        selectedFiles = fileChooser.showOpenMultipleDialog(stage);
      }
      catch (Exception e) {
        LOG.error("Failed to show file chooser dialog.", e);
        storeInitialDirectory(System.getProperty("user.home")); // reset the initial dir
      }
      finally {
        // Runs on success and on failure, so the helper stage never stays visible; the null check
        // covers a failure before it was assigned.
        if (null != stage) {
          stage.setAlwaysOnTop(false);
          stage.hide();
        }
      }
    });
    // Remembers the directory of the first selected file; selecting /home/u/docs/a.pdf and b.pdf
    // stores /home/u/docs.
    if (selectedFiles != null && !selectedFiles.isEmpty()) {
      storeInitialDirectory(selectedFiles.get(0).getParentFile().getAbsolutePath());
    }
    return selectedFiles;
  }

  /**
   * Call this method to show this dialog.
   *
   * @return the selected file or null if nothing was selected.
   */
  @SuppressWarnings("java:S1193")
  public File showOpenDialog() {
    LOG.info("");
    setInitialDirectory();

    FXPlatformExecutor.runAndWait(() -> {

      try {
        stage = new Stage();
        stage.initOwner(BeaToolkitContext.getInstance().getPrimaryStage());
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setAlwaysOnTop(true);
        stage.show();
        selectedFile = fileChooser.showOpenDialog(stage);
      }
      catch (IllegalArgumentException iae) {
        // initial directory is set but does not exist anymore
        storeInitialDirectory(System.getProperty("user.home"));
        setInitialDirectory();
        selectedFile = fileChooser.showOpenDialog(stage);
      }
      catch (Exception e) {
        // Cleared so that a failed show reports nothing selected.
        selectedFile = null;
        LOG.error("Failed to show file chooser dialog.", e);
        storeInitialDirectory(System.getProperty("user.home")); // reset the initial dir
      }
      finally {
        if (null != stage) {
          stage.setAlwaysOnTop(false);
          stage.hide();
        }
      }
    });
    // A cancelled dialog leaves the stored directory unchanged.
    if (selectedFile != null) {
      storeInitialDirectory(selectedFile.getParentFile().getAbsolutePath());
    }
    return selectedFile;
  }

  /**
   * Call this method to show this dialog.
   *
   * @return the chosen file or null if nothing was chosen.
   */
  @SuppressWarnings("java:S1193")
  public File showSaveDialog() {
    LOG.info("");
    setInitialDirectory();

    FXPlatformExecutor.runAndWait(() -> {

      try {
        stage = new Stage();
        stage.initOwner(BeaToolkitContext.getInstance().getPrimaryStage());
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setAlwaysOnTop(true);
        stage.show();
        // The chosen file need not exist yet; only its parent directory is stored below.
        selectedFile = fileChooser.showSaveDialog(stage);
      }
      catch (IllegalArgumentException iae) {
        // initial directory is set but does not exist anymore
        storeInitialDirectory(System.getProperty("user.home"));
        setInitialDirectory();
        selectedFile = fileChooser.showSaveDialog(stage);
      }
      catch (Exception e) {
        LOG.error("Failed to show file chooser dialog.", e);
        storeInitialDirectory(System.getProperty("user.home")); // reset the initial dir
      }
      finally {
        if (null != stage) {
          stage.setAlwaysOnTop(false);
          stage.hide();
        }
      }
    });
    if (selectedFile != null) {
      storeInitialDirectory(selectedFile.getParentFile().getAbsolutePath());
    }
    return selectedFile;
  }

  /**
   * Writes the path and flushes so it persists beyond this process; any failure is logged and
   * otherwise ignored.
   */
  private void storeInitialDirectory(String path) {
    Preferences prefs = getPreferences();
    if (prefs != null) {
      try {
        prefs.put(key, path);
        prefs.flush();
      }
      catch (Exception ex) {
        LOG.error("", ex);
      }
    }
  }

  private void setInitialDirectory() {
    String path = null;
    try {
      Preferences prefs = getPreferences();
      path = prefs.get(key, null);

      // A stored path that is no longer a directory is replaced, so a path like "/mnt/usb" after
      // the drive is removed falls back to user.home.
      if (null == path || !new File(path).isDirectory()) {
        path = System.getProperty("user.home");
      }
    }
    catch (Exception e) {
      // Any failure while reading preferences also falls back to user.home, so an initial
      // directory is set in every case.
      LOG.error("An Exception occured while reading from java preferences. The path property was set to \"user.home\".",
                e);
      path = System.getProperty("user.home");
    }

    fileChooser.setInitialDirectory(new File(path));
  }

  private Preferences getPreferences() {
    // Node path is de/drariren/bea/dialog/<simple class name>; getClass means a subclass gets its
    // own node, separate from FileChooserDialog.
    Preferences prefs = Preferences.userRoot().node("de");
    prefs = prefs.node("drariren");
    prefs = prefs.node("bea");
    prefs = prefs.node("dialog");
    prefs = prefs.node(getClass().getSimpleName());
    return prefs;
  }

}

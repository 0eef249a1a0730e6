/*
 * Wraps a JavaFX FileChooser so that other threads can open it and wait for the answer. Each show
 * method first seeds the initial folder from user preferences. It then queues a runnable on the
 * JavaFX thread that opens a transparent, always-on-top owner stage, runs the chooser against it
 * and hides it again. The caller blocks on a latch until that runnable has finished. The selection
 * comes back through the selectedFiles or selectedFile field, and its parent folder is saved under
 * key for the next call.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.BeaToolkitContext;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileChooserDialog
{

  private static final Logger LOG = LogManager.getLogger(FileChooserDialog.class);

  /**
   * Preference key for the remembered folder; dialogs created with the same key share one folder.
   */
  private final String key;

  private final FileChooser fileChooser;

  private Stage stage;

  /**
   * Written on the JavaFX thread and read by the caller after latch.await, which makes the write
   * visible to the caller.
   */
  private List<File> selectedFiles;

  private File selectedFile;

  public FileChooserDialog(String key, String title, String initialFileName)
  {
    this.key = key;
    fileChooser = new FileChooser();

    // The single filter is derived from the initial name. For example, "brief.pdf" yields the
    // description "PDF Datei (*.pdf)" and the pattern "*.pdf".
    String extension = FilenameUtils.getExtension(initialFileName);
    FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(extension.toUpperCase()
            + " Datei (*."
            + extension
            + ")", "*." + extension);
    fileChooser.getExtensionFilters().add(extFilter);
    fileChooser.setInitialFileName(initialFileName);

    fileChooser.setTitle(title);
  }

  public FileChooserDialog(String key, String title, List<FileChooser.ExtensionFilter> filter)
  {
    this.key = key;
    fileChooser = new FileChooser();
    fileChooser.getExtensionFilters().addAll(filter);
    fileChooser.setTitle(title);

  }

  public List<File> showOpenMultipleDialog()
  {
    LOG.info("");
    setInitialDirectory();

    // Must be called off the JavaFX thread. On that thread, await would block the very thread that
    // has to run the queued runnable.
    final CountDownLatch latch = new CountDownLatch(1);
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        stage = new Stage();
        stage.initOwner(BeaToolkitContext.getInstance().getPrimaryStage());
        // The owner stage is invisible but stays above other windows while the chooser is open. It
        // is hidden as soon as the chooser returns.
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setAlwaysOnTop(true);
        stage.show();
        selectedFiles = fileChooser.showOpenMultipleDialog(stage);
        stage.setAlwaysOnTop(false);
        stage.hide();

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

    // A cancelled chooser returns null, so nothing is stored. Otherwise only the parent folder of
    // the first selected file is remembered.
    if (selectedFiles != null && !selectedFiles.isEmpty())
    {
      storeInitialDirectory(selectedFiles.get(0).getParentFile().getAbsolutePath());
    }

    return selectedFiles;
  }

  public File showSaveDialog()
  {
    LOG.info("");
    setInitialDirectory();

    final CountDownLatch latch = new CountDownLatch(1);
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        stage = new Stage();
        stage.initOwner(BeaToolkitContext.getInstance().getPrimaryStage());
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setAlwaysOnTop(true);
        stage.show();
        selectedFile = fileChooser.showSaveDialog(stage);
        stage.setAlwaysOnTop(false);
        stage.hide();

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

    if (selectedFile != null)
    {
      storeInitialDirectory(selectedFile.getParentFile().getAbsolutePath());
    }

    return selectedFile;
  }

  private void storeInitialDirectory(String path)
  {
    Preferences prefs = getPreferences();
    if (prefs != null)
    {
      try
      {
        prefs.put(key, path);
        // flush writes the entry to the backing store at once; any failure in put or flush is
        // logged, and the method returns normally.
        prefs.flush();
      }
      catch (Exception ex)
      {
        LOG.error("", ex);
      }
    }
  }

  private void setInitialDirectory()
  {
    Preferences prefs = getPreferences();

    String path = prefs.get(key, null);

    // Falls back to the user's home folder when no folder is stored yet or the stored one no
    // longer exists.
    if (path == null || !new File(path).exists())
    {
      path = System.getProperty("user.home");
    }

    fileChooser.setInitialDirectory(new File(path));
  }

  /**
   * Node de/drariren/bea/dialog/<simple class name> under the user root. All instances share it,
   * so only the key separates remembered folders.
   */
  private Preferences getPreferences()
  {
    Preferences prefs = Preferences.userRoot();
    prefs = prefs.node("de");
    prefs = prefs.node("drariren");
    prefs = prefs.node("bea");
    prefs = prefs.node("dialog");
    prefs = prefs.node(getClass().getSimpleName());

    return prefs;
  }

}

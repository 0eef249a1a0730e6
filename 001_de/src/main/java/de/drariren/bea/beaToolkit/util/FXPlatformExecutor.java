package de.drariren.bea.beaToolkit.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs code on the JavaFX application thread and waits for it. The toolkit is started here on first
 * use, since the toolkit is a library and no JavaFX application starts it.
 */
public class FXPlatformExecutor
{
    private static final Logger LOG = LogManager.getLogger(FXPlatformExecutor.class);

    private static boolean started;

    private FXPlatformExecutor()
    {
    }

    /**
     * Runs the task on the JavaFX thread and returns when it has finished. On the JavaFX thread the
     * task runs directly. An exception of the task is thrown to the caller (checked ones wrapped in
     * a RuntimeException).
     */
    public static void runAndWait(Runnable task)
    {
        if (Platform.isFxApplicationThread())
        {
            task.run();
            return;
        }
        startPlatform();

        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Platform.runLater(() -> {
            try
            {
                task.run();
            }
            catch (Throwable t)
            {
                failure.set(t);
            }
            finally
            {
                latch.countDown();
            }
        });

        try
        {
            latch.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the JavaFX thread", e);
        }

        Throwable t = failure.get();
        if (t instanceof RuntimeException)
        {
            throw (RuntimeException) t;
        }
        if (t instanceof Error)
        {
            throw (Error) t;
        }
        if (t != null)
        {
            throw new RuntimeException(t);
        }
    }

    /**
     * Starts the JavaFX toolkit unless it runs already. It stays up after the last dialog closes, so
     * later dialogs can still be shown.
     */
    private static synchronized void startPlatform()
    {
        if (started)
        {
            return;
        }
        try
        {
            Platform.startup(() -> {
            });
            LOG.info("JavaFX platform started");
        }
        catch (IllegalStateException e)
        {
            // Started elsewhere already (Platform.startup may be called only once).
            LOG.debug("JavaFX platform already running");
        }
        Platform.setImplicitExit(false);
        started = true;
    }
}

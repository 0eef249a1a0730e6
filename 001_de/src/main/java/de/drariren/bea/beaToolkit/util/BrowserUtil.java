package de.drariren.bea.beaToolkit.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web page in the system's default browser.
 */
public class BrowserUtil
{
    private BrowserUtil()
    {
    }

    /**
     * @param url absolute URL of the page
     * @throws URISyntaxException if the URL is malformed
     * @throws IOException if no browser could be started
     */
    public static void browse(String url) throws IOException, URISyntaxException
    {
        // Desktop throws an unchecked exception where browsing is not supported (e.g. headless).
        Desktop.getDesktop().browse(new URI(url));
    }
}

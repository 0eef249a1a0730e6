package de.drariren.bea.beaToolkit.util;

import de.drariren.bea.beaToolkit.BeaToolkitContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A helper class that exposes the content of the messages.properties file as a
 * list of properties.
 */
public class Messages
{

    private static final String MESSAGES_PROPERTIES = "/messages/messages.properties";

    private Messages()
    {
    }

    private static final Logger LOG = LogManager.getLogger(Messages.class);

    /**
     * Loaded content of the messages.properties file.
     */
    private static Properties props = new Properties();

    /**
     * Loaded once at class initialisation with the toolkit's default encoding, not the ISO-8859-1
     * that Properties.load(InputStream) uses. An IOException leaves props empty or partly filled,
     * and get then returns placeholder text. A missing resource gives a null stream; the
     * InputStreamReader constructor then throws a NullPointerException that is not caught here, so
     * class initialisation fails.
     */
    static
    {
        InputStream stream = null;
        try
        {
            stream = Messages.class.getResourceAsStream(MESSAGES_PROPERTIES);
            Reader reader = new InputStreamReader(stream,
                                                  BeaToolkitContext.getInstance().getDefaultEncoding());
            props.load(reader);
            // Closing the reader also closes stream; the close in finally then has no further
            // effect.
            reader.close();
        }
        catch (IOException e)
        {
            LOG.error(e.toString(), e);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    LOG.error(e.toString(), e);
                }
            }
        }
    }

    /**
     * Get the value for a key from the messages.properties file
     *
     * @param key
     *         the key as defined in messages.properties
     * @return if the key does exist, then it's value is returned, otherwise an
     *         error message
     */
    public static String get(String key)
    {
        // Never null for a missing key; the returned text names the key.
        return props.getProperty(key, "Value for key [" + key + "] not found!");
    }

    /**
     * Get all values
     *
     * @return all values
     */
    public static Properties getProperties()
    {
        // Changes to the returned copy do not reach the shared table.
        return (Properties)props.clone();
    }

}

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
 * This class is only for loading the messages configuration file.
 *
 */
public class Messages
{

	private static final String	MESSAGES_PROPERTIES	= "/messages/messages.properties";

	private final static Logger	LOG									= LogManager.getLogger(Messages.class);

	private static Properties		props								= new Properties();

	/**
	 * Runs once, when the class is first used. An IOException is only logged, leaving props empty
	 * so that get returns the not-found text for every key.
	 */
	static
	{
		// load the properties, saved in MESSAGES_PROPERTIES, from the resources
		InputStream stream = null;
		try
		{
			stream = Messages.class.getResourceAsStream(MESSAGES_PROPERTIES);
			// Reads with the application's default encoding from BeaToolkitContext, not the
			// ISO-8859-1 that Properties.load(InputStream) assumes.
			Reader reader = new InputStreamReader(stream, BeaToolkitContext.getInstance().getDefaultEncoding());
			props.load(reader);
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
	 * 
	 * @param _key
	 *          the key to search the properties file
	 * @return <code>String</code> the value, or "Value for key [" + key + "] not found!"
	 */
	public static String get(String _key)
	{
		// Never returns null: a missing key gives "Value for key [x] not found!".
		return props.getProperty(_key, "Value for key [" + _key + "] not found!");
	}

	/**
	 * gets the properties loaded from internal file messages.properties
	 * 
	 * @return <code>Properties</code> containing the properties from messages.properties
	 */
	public static Properties getProperties()
	{
		// Returns a copy so callers cannot change the shared table.
		return (Properties) props.clone();
	}
}

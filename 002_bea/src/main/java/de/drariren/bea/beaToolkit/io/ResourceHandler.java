/*
 * Loads classpath resources through this class's class loader, as one string, as a copy in the
 * toolkit temp folder, or as a raw stream.
 */
package de.drariren.bea.beaToolkit.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceHandler {

	private static final Logger LOG = LogManager.getLogger(ResourceHandler.class);

	public static String getResourceAsString(String s) throws IOException {
		// Try-with-resources closes the resource stream once its content has been copied into the
		// writer.
		try (InputStream is = ResourceHandler.class.getClassLoader().getResourceAsStream(s)) {
			StringWriter writer = new StringWriter();
			IOUtils.copy(is, writer);
			return writer.toString();
		}
	}

	public static File getResourceAsFile(String s) {
		try {
			// Utils.getTempFolder first removes outdated entries there, so copies made earlier may
			// be pruned.
			File f = new File(Utils.getTempFolder(), s);
			f.deleteOnExit();
			InputStream is = ResourceHandler.class.getClassLoader().getResourceAsStream(s);
			FileUtils.copyInputStreamToFile(is, f);
			return f;
		} catch (IOException e) {
			LOG.error(e.toString(), e);
			return null;
		}
	}
	
	/**
	 * The returned stream is left open; the caller must close it.
	 */
	public static InputStream getResourceAsInputStream(String s) {
		return ResourceHandler.class.getClassLoader().getResourceAsStream(s);
	}

}

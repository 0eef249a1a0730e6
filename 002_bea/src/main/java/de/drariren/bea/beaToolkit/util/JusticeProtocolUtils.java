package de.drariren.bea.beaToolkit.util;

import de.drariren.bea.beaToolkit.io.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * class for handling JusticeProtocol files
 *
 */
public class JusticeProtocolUtils
{

	/**
	 * Holds the XJustiz schema folder extracted into the temp folder; the folder is static and
	 * shared by the single instance.
	 */
	private final static Log	LOG			= LogFactory.getLog(JusticeProtocolUtils.class);
	private static JusticeProtocolUtils		instance;
	private static File		schemaFolder;

	/**
	 * default constructor
	 */
	private JusticeProtocolUtils()
	{
		// copy xjustiz zip
		File temp = Utils.getTempFolder();

		// Unpacks the bundled schema archive into the temp folder; failures are only logged, so
		// the folder may end up empty.
		schemaFolder = new File(temp, "xjustiz-xsd");
		if (schemaFolder.exists())
		{
			if (!schemaFolder.delete())
			{
				LOG.debug("could not delete file: " + schemaFolder);
			}
		}
		if (!schemaFolder.mkdirs())
		{
			LOG.debug("could not create folder: " + schemaFolder);
		}
		try
		{
			InputStream is = JusticeProtocolUtils.class.getResourceAsStream("/xjustiz_xsd.zip");
			File sourceFile = new File(schemaFolder, "xjustiz_xsd.zip");
			// The archive is copied to disk first because ZipFile reads from a File, and is
			// deleted after extraction.
			FileUtils.copyInputStreamToFile(is, sourceFile);
			unzipFolder(sourceFile, schemaFolder);
			if (!sourceFile.delete())
			{
				LOG.warn("could not delete file: " + sourceFile);
			}
		}
		catch (Exception ex)
		{
			LOG.error("", ex);
		}
	}

	/**
	 * checks if the temporary folder for the xjustiz-schemas exists and copies and extracts it from the jar-archive if not.
	 */
	private void check()
	{
		// Called before each transform so the schemas are extracted again if the temp folder was
		// removed while running. Only the folder's existence is checked, not its content.
		if (schemaFolder.exists())
		{
			//all ok
			return;
		}

		//not there anymore, lets recreate
		if (!schemaFolder.mkdirs())
		{
			LOG.debug("could not create folder: " + schemaFolder);
		}
		try
		{
			InputStream is = JusticeProtocolUtils.class.getResourceAsStream("/xjustiz_xsd.zip");
			File sourceFile = new File(schemaFolder, "xjustiz_xsd.zip");
			FileUtils.copyInputStreamToFile(is, sourceFile);
			unzipFolder(sourceFile, schemaFolder);
			if (!sourceFile.delete())
			{
				LOG.warn("could not delete file: " + sourceFile);
			}
		}
		catch (Exception ex)
		{
			LOG.error("", ex);
		}
	}

	/**
	 * gets the singleton instance
	 * 
	 * @return singeltone instance
	 */
	public static JusticeProtocolUtils getInstance()
	{
		// Created lazily on the first call; creation extracts the schema archive.
		if (instance == null)
		{
			instance = new JusticeProtocolUtils();
		}
		return instance;
	}

	/**
	 * gets the html representations of an eeb positive response and a request.
	 * 
	 * @param _htmlFile
	 *          file to write the html representation to
	 * @param _eebRequestFile
	 *          eeb request to parse partially
	 * @param _eebResponseFile
	 *          eeb response to parse
	 */
	public void getHtml(File _htmlFile, File _eebRequestFile, File _eebResponseFile)
	{
		// Any failure is logged at info level and rethrown as an IllegalStateException, so callers
		// know when _htmlFile was not written. Both inputs are copied under fixed names into
		// the schema folder next to the stylesheet; the request copy is the transform input.
		check();
		try
		{
			// trying to get HTML from xslt
			File eeb_hinlaufend = new File(schemaFolder, "xjustiz_nachricht_eeb_hinlaufend.xml");
			if (eeb_hinlaufend.exists())
			{
				if (!eeb_hinlaufend.delete())
				{
					LOG.warn("could not delete file: " + eeb_hinlaufend.getAbsolutePath());
				}
			}
			if (!copyFile(_eebRequestFile, eeb_hinlaufend))
			{
				throw new IOException("could not copy file: " + _eebRequestFile);
			}

			File xjustiz_nachricht = new File(schemaFolder, "xjustiz_nachricht.xml");
			if (xjustiz_nachricht.exists())
			{
				if (!xjustiz_nachricht.delete())
				{
					LOG.warn("could not delete file: " + xjustiz_nachricht.getAbsolutePath());
				}
			}
			if (!copyFile(_eebResponseFile, xjustiz_nachricht))
			{
				throw new IOException("could not copy file: " + _eebResponseFile);
			}

			// parse HTML with these files
			TransformerFactory factory = TransformerFactory.newInstance();
			// Must run before newTransformer so the restriction also applies while the stylesheet
			// is loaded.
			restrictExternalDtd(factory);
			Source xslt = new StreamSource(new File(schemaFolder, "stylesheet_xjustiz_eeb.xslt"));
			Transformer transformer = factory.newTransformer(xslt);
			Source source = new StreamSource(eeb_hinlaufend);
			transformer.transform(source, new StreamResult(_htmlFile));

			//cleanup 
			if (!eeb_hinlaufend.delete())
			{
				LOG.warn("could not delete file: " + eeb_hinlaufend);
			}
			if (!xjustiz_nachricht.delete())
			{
				LOG.warn("could not delete file: " + xjustiz_nachricht);
			}
		}
		catch (Exception ex)
		{
			LOG.info(ex.getMessage());
			throw new IllegalStateException("could not create html file: " + _htmlFile, ex);
		}
	}

	/**
	 * gets the html representation of an eeb positive response.
	 * 
	 * @param _htmlFile
	 *          file to write the html representation to
	 * @param _eebResponseFile
	 *          eeb response to parse
	 */
	public void getHtml(File _htmlFile, File _eebResponseFile)
	{
		// Same as the three-argument variant, but the response serves both as the transform input
		// and as the copy named xjustiz_nachricht.xml.
		check();
		try
		{
			// trying to get HTML from xslt
			File eeb_hinlaufend = new File(schemaFolder, "xjustiz_nachricht_eeb_hinlaufend.xml");
			if (eeb_hinlaufend.exists())
			{
				if (!eeb_hinlaufend.delete())
				{
					LOG.warn("could not delete file: " + eeb_hinlaufend.getAbsolutePath());
				}
			}
			if (!copyFile(_eebResponseFile, eeb_hinlaufend))
			{
				throw new IOException("could not copy file: " + _eebResponseFile);
			}

			File xjustiz_nachricht = new File(schemaFolder, "xjustiz_nachricht.xml");
			if (xjustiz_nachricht.exists())
			{
				if (!xjustiz_nachricht.delete())
				{
					LOG.warn("could not delete file: " + xjustiz_nachricht.getAbsolutePath());
				}
			}
			if (!copyFile(_eebResponseFile, xjustiz_nachricht))
			{
				throw new IOException("could not copy file: " + _eebResponseFile);
			}

			// parse HTML with these files
			TransformerFactory factory = TransformerFactory.newInstance();
			restrictExternalDtd(factory);
			Source xslt = new StreamSource(new File(schemaFolder, "stylesheet_xjustiz_eeb.xslt"));
			Transformer transformer = factory.newTransformer(xslt);
			Source source = new StreamSource(eeb_hinlaufend);
			transformer.transform(source, new StreamResult(_htmlFile));
			//cleanup 
			if (!eeb_hinlaufend.delete())
			{
				LOG.warn("could not delete file: " + eeb_hinlaufend);
			}
			if (!xjustiz_nachricht.delete())
			{
				LOG.warn("could not delete file: " + xjustiz_nachricht);
			}
		}
		catch (Exception ex)
		{
			LOG.info(ex.getMessage());
			throw new IllegalStateException("could not create html file: " + _htmlFile, ex);
		}

	}

	/**
	 * Prevents the transformer from loading external DTDs and external entities.
	 *
	 * @param _factory
	 */
	private static void restrictExternalDtd(TransformerFactory _factory)
	{
		try
		{
			// Factories that do not support this attribute throw IllegalArgumentException; it is
			// only logged, and the transform then runs without the restriction.
			_factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		}
		catch (IllegalArgumentException ex)
		{
			LOG.debug(ex.getMessage());
		}
	}

	/**
	 * Copy source to target
	 *
	 * @param _sourceFile
	 * @param _targetFile
	 */
	private boolean copyFile(File _sourceFile, File _targetFile)
	{
		// Returns false when either file is null or an I/O error occurs; an existing target is
		// overwritten.
		if (_sourceFile == null || _targetFile == null)
		{
			return false;
		}

		try (FileInputStream fis = new FileInputStream(_sourceFile); FileOutputStream fos = new FileOutputStream(_targetFile))
		{
			byte[] buf = new byte[8192];
			int n = fis.read(buf);
			while (n != -1)
			{
				fos.write(buf, 0, n);
				n = fis.read(buf);
			}
			return true;
		}
		catch (IOException _ex)
		{
			return false;
		}
	}

	/**
	 * Extracts the content of the archive into the given target folder
	 *
	 * @param _archive input file archive to extract
	 * @param _zipDestinationFolder folder for unzipped files
	 *
	 * @throws IOException
	 */
	private void unzipFolder(File _archive, File _zipDestinationFolder) throws IOException
	{
		// Creates the destination if needed. Directory entries become folders; file entries are
		// streamed out in 8 KB chunks and overwrite existing files.
		File destinationFolder = _zipDestinationFolder;
		if (!destinationFolder.exists() && !destinationFolder.mkdirs())
		{
			throw new IOException("Error creating temp directory:" + destinationFolder.getPath());
		}

		try (ZipFile zipFile = new ZipFile(_archive))
		{
			Enumeration<ZipArchiveEntry> zipEntries = zipFile.getEntries();
			while (zipEntries.hasMoreElements())
			{
				ZipArchiveEntry zipEntry = zipEntries.nextElement();
				if (zipEntry.isDirectory())
				{
					File folder = new File(destinationFolder, zipEntry.getName());
					if (!folder.exists() && !folder.mkdirs())
					{
						throw new IOException("Error creating temp directory:" + folder.getPath());
					}
					continue;
				}
				else
				{
					File file = new File(destinationFolder, zipEntry.getName());
					try (InputStream is = zipFile.getInputStream(zipEntry);
							OutputStream os = new FileOutputStream(file))
					{
						byte[] buf = new byte[8192];
						int bytesRead = is.read(buf);
						while (bytesRead != -1)
						{
							os.write(buf, 0, bytesRead);
							bytesRead = is.read(buf);
						}
					}
				}
			}
		}
	}

}

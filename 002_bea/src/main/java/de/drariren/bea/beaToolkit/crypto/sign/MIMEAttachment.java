package de.drariren.bea.beaToolkit.crypto.sign;

import de.dalrefen.commons.base64.Base64OutputStream;
import de.drariren.bea.beaToolkit.io.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Schreibt den Inhalt eines Anhangs Base64-kodiert in eine temporaere Datei.
 */

public class MIMEAttachment
{
	private final static Logger LOG = LogManager.getLogger(MIMEAttachment.class);
	
	private String name;
	private InputStream data;
	private Path fileName;
	private long length;
	
	public MIMEAttachment(String name, InputStream inputStream)
	{
		this.name = name;
		this.data = inputStream;
	}

	public String getName()
	{
		return name;
	}
	
	public Path getFileName()
	{
		return fileName;
	}
	/**
	 * "0" until dump has run.
	 */
	public String getLength()
	{
		return String.valueOf(length);
	}

	/**
	 * Writes the stream Base64-encoded to a new temp file. length counts the raw bytes read, not
	 * the encoded size, and IOUtils.copy reports -1 above 2 GB. An IOException is logged and
	 * thrown, and the input stream is not closed here.
	 */
	public void dump() throws IOException
	{
		OutputStream os = null;
    Base64OutputStream bos = null;

    try
    {
      fileName = Utils.createTempFile("MIMEAttachments", "MIME", ".xml");
    	
      os = new FileOutputStream(fileName.toFile());
      bos = new Base64OutputStream(os);
      
      length = IOUtils.copy(data, bos);    		
    }
    catch(IOException e)
    {
    	LOG.error("Could not dump attachment " + name, e);
    	throw e;
    }
    finally
    {
      try
      {
        // The encoder is closed first so it can write its last buffered output before the file
        // stream closes.
        if(bos != null) bos.close();
        if(os != null) os.close();
      }
      catch(IOException e)
      {
        LOG.error(e.getMessage(), e);
      }
    }
	}
  
}

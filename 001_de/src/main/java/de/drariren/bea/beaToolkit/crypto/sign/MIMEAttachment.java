package de.drariren.bea.beaToolkit.crypto.sign;

import java.io.InputStream;
import java.util.Base64;

import org.apache.commons.io.IOUtils;

/**
 * Contains an attachment for a bea message
 */
public class MIMEAttachment {

    private static final org.apache.logging.log4j.Logger LOG = org.apache.logging.log4j.LogManager.getLogger(MIMEAttachment.class);
    /**
     * name of the attachment
     */
    private final String name;

    /**
     * attachment data
     */
    private final InputStream data;

    /**
     * base64 formatted attachment data; the content is set by getLength()
     */
    private String base64Content;

    public MIMEAttachment(String name, InputStream inputStream) {
        this.name = name;
        this.data = inputStream;
    }

    public String getName() {
        return this.name;
    }

    /**
     * resets in order to save memory space
     *
     * @return base64 encoded attachment data
     */
    public String getBase64Content() {
        // Only set after getLength() has run. The value is handed out once and then cleared, so a
        // second call returns null.
        try {
            return this.base64Content;
        } finally {
            this.base64Content = null;
        }
    }

    /**
     * A single 0x0A byte, used as the separator between 76-character base64 lines.
     */
    private static final byte[] CRLF = new byte[]{0xa};

    /**
     * reads all data read from {@link #data} into memory as byte array
     * and encodes it as base64 as simultaneously
     * 
     * @return length in bytes of {@link #data}
     * @throws IllegalStateException with root cause when reading failed or base64 encoding
     */
    public String getLength() {
        try {
            // Reads the stream to its end, so a second call finds no data left. Every 57 input
            // bytes give one 76-character line: 100 bytes give 136 characters, in lines of 76 and
            // 60.
            byte[] bytes = IOUtils.toByteArray(this.data);
            Base64.Encoder encoder = Base64.getMimeEncoder(76, CRLF);
            this.base64Content = encoder.encodeToString(bytes);
            return Long.toString(bytes.length);
        } catch (Exception e) {
            LOG.error("could not encode base64 content of " + this.name, e);
            throw new IllegalStateException("could not encode base64 content of " + this.name, e);
        }
    }
}

package de.drariren.bea.beaToolkit.osci.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Objects;

/**
 * One content of a CoCo container: its content id (e.g. "nachricht.xml") and its bytes.
 *
 */
public class CoCoDescription
{
    private final String contentId;

    private final byte[] content;

    public CoCoDescription(String contentId, byte[] content) {
        this.contentId = contentId;
        this.content = content;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public CoCoDescription(String contentId, InputStream content) {
        Objects.requireNonNull(content, "No content for " + contentId);
        this.contentId = contentId;
        try (InputStream in = content) {
            this.content = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read content " + contentId, e);
        }
    }

    public String getContentId() {
        return contentId;
    }

    public byte[] getContent() {
        return content;
    }
}

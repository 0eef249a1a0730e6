// Stand-in for the OSCI/VHN2 library's attachment entry of a content container (outside library, not served): plain data holder.
package de.brak.bea.osci.model;

import lombok.Data;

@Data
public class CoCoAttachmentMetaData {
    /** Attachment reference (file name) the container points to as cid:reference. */
    private String reference;
    /** Symmetric key of the attachment. */
    private byte[] key;
}

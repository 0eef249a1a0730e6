package de.drariren.bea.beaToolkit.osci.converter;

import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.Vhn2AttachmentDTO;
import de.brak.bea.osci.model.CoCoAttachmentMetaData;

/**
 * Only static conversion methods; the private constructor below blocks instances.
 */
@SuppressWarnings("squid:S1118")
public class AttachmentMetaDataConverter
{

  private AttachmentMetaDataConverter()
  {
    // Use static methods
  }

  /**
   * Constructs an Attachment Meta Data instance from an AttachmentDTO.
   * 
   * @param attachment
   *          The attachment to extract the attachment meta data from.
   * @return The extracted attachment meta data.
   */
  public static CoCoAttachmentMetaData convert(AttachmentDTO attachment)
  {
    CoCoAttachmentMetaData mtd = new CoCoAttachmentMetaData();
    mtd.setReference(attachment.getReference());
    // The key array is cloned so the metadata holds its own copy, and later changes to either
    // array do not reach the other.
    mtd.setKey(attachment.getKey().clone());

    return mtd;
  }

  /**
   * Constructs an Attachment Meta Data instance from a Vhn2AttachmentDTO.
   * 
   * @param attachment
   *          The attachment to extract the attachment meta data from.
   * @return The extracted attachment meta data.
   */
  public static CoCoAttachmentMetaData convert(Vhn2AttachmentDTO attachment)
  {
    CoCoAttachmentMetaData mtd = new CoCoAttachmentMetaData();
    mtd.setReference(attachment.getReference());
    // This attachment type supplies no key, so an empty array is set rather than null.
    mtd.setKey(new byte[0]);

    return mtd;
  }

}

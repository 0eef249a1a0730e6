package de.drariren.bea.beaPayload.common;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents generic metadata of an attachment. Some attachments might be produced with empty
 * values.
 */
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class AttachmentInformation
{

  /**
   * Name of the binary file.
   */
  private String attachmentName;

  /**
   * Alias as configured for SAFE.
   */
  private String attachmentAlias;

  /**
   * Document creation date, if available as metadata.
   */
  private Date dateOfWriting;

  /**
   * Document class, if available as metadata.
   */
  private String documentClass;

  /**
   * Order of attachments. Used to reflect order of forwarded attachments on processing messages.
   */
  private Integer order;

  /**
   * true, if document is signed as PAdES. This is not signalled for signed documents that do not
   * have this type.
   */
  private Boolean pAdES;

  /**
   * Document name of the signed document, if document is an AS4 signature.
   */
  @Setter
  @Getter
  private String signedDocumentName;

  /**
   * If the document is an AS4 signature, this indicates, whether the document containing the
   * signed document was posted detached from the document. This is not signalled for signed
   * documents that do not have this type.
   */
  @JsonIgnore
  private Boolean detachedSignature;

}

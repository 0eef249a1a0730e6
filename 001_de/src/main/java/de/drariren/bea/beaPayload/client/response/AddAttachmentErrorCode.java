package de.drariren.bea.beaPayload.client.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AddAttachmentErrorCode
{
  /**
   * An unknown error occurred while adding the attachment.
   */
  UNKNOWN_ERROR("UNKNOWN_ERROR"),
  /**
   * The filename for an XJustiz document does not have the prescribed semantics.
   */
  XJUSTIZ_FILENAME("XJUSTIZ_FILENAME"),
  /**
   * The specified XJustiz document did not contain valid encrypted message content.
   */
  XJUSTIZ_NO_CONTENT("XJUSTIZ_NO_CONTENT"),
  /**
   * The file name of the attachment is forbidden by the system.
   */
  FORBIDDEN_FILENAME("FORBIDDEN_FILENAME"),
  /**
   * The suffix of the file name of an attachment is forbidden by the system.
   */
  FORBIDDEN_SUFFIX("FORBIDDEN_SUFFIX"),
  /**
   * Adding the attachment would exceed the maximum number of configured attachments per message.
   */
  FILE_COUNT("FILE_COUNT"),
  /**
   * The size of the attachment exceeds the maximum configured.
   */
  FILE_SIZE("FILE_SIZE"),
  /**
   * The attached file is empty (zero bytes).
   */
  EMPTY_FILE("EMPTY_FILE"),
  /**
   * The file name of the attachment is invalid.
   */
  INVALID_FILENAME("INVALID_FILENAME");

  private final String errorCode;
}

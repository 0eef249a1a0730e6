package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VerifyAttachmentBulkPayload extends DefaultPayload
{

  /**
   * Boxed Long, null until set; the map below also stays null without its setter.
   */
  private Long messageId;

  /**
   * Map for verifying bulk attachments with signatures. One attachment can carry several signatures, so each
   * attachment id maps to a list of signature ids.
   */
  private Map<String, List<String>> attachmentSignatureIdMap;

}

/*
 * Copies a KanzleiMessage field by field into a new MessagePayload. The text message id is parsed
 * into a number, and the subject type is mapped across enums by constant name.
 */
package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

/**
 * Converter class of KanzleiMessageToMessagePayload
 *
 */
public class KanzleiMessageToMessagePayload
  implements BeaConverter<KanzleiMessage, MessagePayload>{

  /* (non-Javadoc)
   * @see de.drariren.bea.beaToolkit.converter.BeaConverter#convert(java.lang.Object)
   */

  @Override
  public MessagePayload convert(KanzleiMessage source) throws BeaConverterException {
    MessagePayload payload = new MessagePayload();
    // The id must be decimal text such as "42"; null or non-numeric text makes Long.parseLong
    // throw NumberFormatException, which is not wrapped in BeaConverterException.
    payload.setMessageId(Long.parseLong(source.getMessageID()));
    payload.setMessageBody(source.getBody());
    payload.setMessageSubject(source.getSubject());
    payload.setMetaData(source.getMetaData());
    if (source.getOsciSubjectType() != null) {
      // Enums are matched by name, so a constant missing from OSCISubjectTypeDTO makes valueOf
      // throw IllegalArgumentException; a null subject type leaves the payload's subject type
      // unset.
      MessageDTO.OSCISubjectTypeDTO osciSubjectType = MessageDTO.OSCISubjectTypeDTO.valueOf(source.getOsciSubjectType()
                                                                                                  .toString());
      payload.setSubjectType(osciSubjectType);
    }
    return payload;
  }
}

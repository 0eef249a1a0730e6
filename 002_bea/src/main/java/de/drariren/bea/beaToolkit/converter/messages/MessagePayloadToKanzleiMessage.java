/*
 * Copies a MessagePayload into a new KanzleiMessage, turning the numeric id into text and carrying
 * over body, subject, metadata and both business-card forms.
 */
package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.soap.dto1.OSCISubjectTypeSoapDTO;
import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

/**
 * Converter class of MessagePayloadToKanzleiMessage
 *
 */
public class MessagePayloadToKanzleiMessage
  implements BeaConverter<MessagePayload, KanzleiMessage>{

  /* (non-Javadoc)
   * @see de.drariren.bea.beaToolkit.converter.BeaConverter#convert(java.lang.Object)
   */

  @Override
  public KanzleiMessage convert(final MessagePayload payload) throws BeaConverterException {
    final KanzleiMessage message = new KanzleiMessage();
    message.setBody(payload.getMessageBody());
    message.setSubject(payload.getMessageSubject());
    // Concatenation gives the decimal text, e.g. 42 becomes "42", which
    // KanzleiMessageToMessagePayload parses back with Long.parseLong.
    message.setMessageID(payload.getMessageId() + "");
    message.setMetaData(payload.getMetaData());
    message.setHtmlBusinessCard(payload.getHtmlBusinessCard());
    message.setXmlBusinessCard(payload.getXmlBusinessCard());
    if (payload.getSubjectType() != null) {
      // valueOf matches by name and throws IllegalArgumentException if the SOAP enum lacks the
      // payload's constant; with no subject type the field stays unset. HTML message output and
      // attachment names are not copied.
      final OSCISubjectTypeSoapDTO osciSubjectType = OSCISubjectTypeSoapDTO.valueOf(payload.getSubjectType()
                                                                                            .toString());
      message.setOsciSubjectType(osciSubjectType);
    }
    return message;
  }
}

/*
 * Converts a KanzleiMessage into a MessageDTO in two steps through the neutral MessagePayload. The
 * DTO handed over at construction is passed to the second step as its target.
 */
package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.converter.GetConverterFor;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

/**
 * Converter class of KanzleiMessageToMessageDto
 *
 */
public class KanzleiMessageToMessageDto
  implements BeaConverter<KanzleiMessage, MessageDTO>{

  /**
   * Held for the lifetime of this converter and passed to the second step of every convert call.
   */
  private MessageDTO messageDTO;

  /**
   * Default constructor of KanzleiMessageToMessageDto
   * 
   * @param messageDTO
   *          contains the MessageDTO object
   */
  public KanzleiMessageToMessageDto(MessageDTO messageDTO) {
    super();
    this.messageDTO = messageDTO;
  }

  /* (non-Javadoc)
   * @see de.drariren.bea.beaToolkit.converter.BeaConverter#convert(java.lang.Object)
   */

  @Override
  public MessageDTO convert(final KanzleiMessage source) throws BeaConverterException {

    // Step one produces the intermediate payload; it must finish before the DTO step, which reads
    // only from that payload.
    final MessagePayload messagePayload = GetConverterFor.KanzleiMessage.toMessagePayload()
                                                                        .convert(source);

    // Any BeaConverterException from either step propagates unchanged.
    return GetConverterFor.MessagePayload.toMessageDTO(messageDTO)
                                         .convert(messagePayload);
  }
}

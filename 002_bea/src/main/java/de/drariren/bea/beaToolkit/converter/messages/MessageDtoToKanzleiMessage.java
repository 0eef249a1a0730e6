/*
 * Turns a MessageDTO into a KanzleiMessage by chaining two conversions through MessagePayload.
 */
package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.converter.GetConverterFor;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

/**
 * The Class MessageDtoToKanzleiMessage.
 */
public class MessageDtoToKanzleiMessage
  implements BeaConverter<MessageDTO, KanzleiMessage>{

  /* (non-Javadoc)
   * @see de.drariren.bea.beaToolkit.converter.BeaConverter#convert(java.lang.Object)
   */

  @Override
  public KanzleiMessage convert(final MessageDTO source) throws BeaConverterException {

    // The DTO-to-payload step runs first, through the converter registry, and its result goes
    // straight into a freshly made payload-to-KanzleiMessage converter.
    return new MessagePayloadToKanzleiMessage().convert(GetConverterFor.MessageDto.toMessagePayload()
                                                                                  .convert(source));
  }
}

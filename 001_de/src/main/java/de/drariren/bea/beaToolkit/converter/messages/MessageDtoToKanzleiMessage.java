package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.converter.GetConverterFor;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * Goes through MessagePayload, so the result holds only fields that both steps copy. With the
 * no-args constructor, aesHandler and sessionId stay null and are passed on as null.
 */
@NoArgsConstructor
@AllArgsConstructor
public class MessageDtoToKanzleiMessage implements BeaConverter<MessageDTO, KanzleiMessage>
{


  /**
   * Instance of the AESHandler to be used.
   */
  private AESHandler aesHandler;

  /**
   * Identification of the user session.
   */
  private String sessionId;

  /**
   * Converts a MessageDTO (From VHN) object to a KanzleiMessage.
   *
   * @param source the MessageDTO to convert, must not be null
   * @return the KanzleiMessage after convert
   * @throws BeaConverterException
   */
  @Override
  public KanzleiMessage convert(MessageDTO source) throws BeaConverterException
  {
    // The same handler and session are used here, because the message body is decrypted in this
    // first step.
    MessagePayload payload = GetConverterFor.MessageDto.toMessagePayload(aesHandler, sessionId).convert(source);
    return new MessagePayloadToKanzleiMessage().convert(payload);
  }

}

package de.drariren.bea.beaToolkit.converter.messages;

import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

/**
 * Use: Converter for KanzleiMessage to MessagePayload From BeaLib.
 *
 */
public class KanzleiMessageToMessagePayload implements BeaConverter<KanzleiMessage, MessagePayload>
{



  /**
   * Converts a KanzleiMessage to a MessagePayload (From BeaLib) .
   *
   * @param source the KanzleiMessage to convert, must not be null
   * @return the MessagePayload after convert
   */
  @Override
  public MessagePayload convert(KanzleiMessage source) throws BeaConverterException
  {
    MessagePayload result = new MessagePayload();

    // Long.parseLong throws an unchecked NumberFormatException, not BeaConverterException, for a
    // null, empty or non-numeric ID. MessagePayloadToKanzleiMessage writes the ID as decimal text,
    // so "42" comes back as 42.
    result.setMessageId(Long.parseLong(source.getMessageID()));
    result.setMessageBody(source.getBody());
    result.setMessageSubject(source.getSubject());

    result.setMetaData(source.getMetaData());
    result.setSubjectType(source.getOsciSubjectType());

    return result;
  }
}

package de.drariren.bea.beaToolkit.converter.messages;

import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

/**
 * Use: Converter for MessagePayload From BeaLib to KanzleiMessage.
 *
 */
public class MessagePayloadToKanzleiMessage implements BeaConverter<MessagePayload, KanzleiMessage>
{



  /**
   * Converts a MessagePayload (From BeaLib) to a KanzleiMessage.
   *
   * @param source the MessagePayload to convert, must not be null
   * @return the KanzleiMessage after convert
   */
  @Override
  public KanzleiMessage convert(MessagePayload source) throws BeaConverterException
  {
    KanzleiMessage result = new KanzleiMessage();

    result.setBody(source.getMessageBody());
    result.setSubject(source.getMessageSubject());

    // Concatenation gives the decimal text that KanzleiMessageToMessagePayload parses back, for
    // example 42 becomes "42".
    result.setMessageID("" + source.getMessageId());
    result.setMetaData(source.getMetaData());

    // Attachments, session ID and structure data of the payload are not copied. They are lost when
    // this result is converted again.
    result.setHtmlBusinessCard(source.getHtmlBusinessCard());
    result.setXmlBusinessCard(source.getXmlBusinessCard());
    result.setOsciSubjectType(source.getSubjectType());
    result.setSymEncAlgorithm(source.getSymEncAlgorithm());


    return result;
  }
}

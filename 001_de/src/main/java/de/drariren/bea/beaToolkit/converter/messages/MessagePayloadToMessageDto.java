/*
 * Copies subject type, metadata, subject text, version and structure/signing data from a
 * MessagePayload into the MessageDTO given to the constructor, then returns that same instance.
 * Every convert call writes into that one DTO, so a second call overwrites what the first wrote.
 */
package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.SubjectDTO;
import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessagePayloadToMessageDto implements BeaConverter<MessagePayload, MessageDTO>
{

  private static final Logger LOG = LogManager.getLogger(MessageDtoToMessagePayload.class);

  private MessageDTO messageDTO;

  /**
   * The DTO must not be null, since convert dereferences it without a check.
   */
  public MessagePayloadToMessageDto(MessageDTO messageDTO)
  {
    this.messageDTO = messageDTO;
  }

  /**
   * Writes the data of a MessagePayload (From BeaLib) into the MessageDTO given at construction.
   *
   * @param source the MessagePayload to convert, must not be null
   * @return the updated MessageDTO
   */
  @Override
  public MessageDTO convert(MessagePayload source) throws BeaConverterException
  {
    LOG.info("");
    messageDTO.setOsciSubject(source.getSubjectType());
    messageDTO.setMetaData(source.getMetaData());
    // A new SubjectDTO replaces any subject in the metadata just set, so the subject bytes always
    // come from getMessageSubject(). They are encoded with the toolkit's default encoding, not the
    // UTF-8 that MessageDtoToMessagePayload uses when reading. A null subject throws a
    // NullPointerException at getBytes.
    messageDTO.getMetaData().setSubject(new SubjectDTO());
    messageDTO.getMetaData()
              .getSubject()
              .setValue(source.getMessageSubject().getBytes(BeaToolkitContext.getInstance().getDefaultEncoding()));
    messageDTO.getMetaData().getSubject().setUpdated(source.isMessageSubjectUpdated());
    messageDTO.setVersion(source.getVersion());
    messageDTO.setStructureType(source.getStructureType());
    messageDTO.setSignStructureData(source.getSignStructureData());

    return messageDTO;
  }

}

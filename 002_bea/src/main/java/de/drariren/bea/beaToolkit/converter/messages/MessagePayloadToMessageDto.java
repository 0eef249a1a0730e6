/*
 * Writes a MessagePayload into the MessageDTO supplied at construction and returns that same
 * object. The payload is wrapped as a BeAMessagePayload and packed by CoCoCreator, and the result
 * is stored as beaMessage.json among the DTO's encrypted objects. Subject type, metadata, a byte
 * copy of the subject, version and structure type are then set on the DTO.
 */
package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.encryption.EncryptedObject;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaPayload.common.BeAMessagePayload;
import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.crypto.util.VerificationUtil;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.beaToolkit.osci.CoCoCreator;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converter class of MessagePayloadToMessageDto
 *
 */
public class MessagePayloadToMessageDto
  implements BeaConverter<MessagePayload, MessageDTO>{

  private final static Logger LOG = LogManager.getLogger(MessageDtoToMessagePayload.class);

  /**
   * Target of every convert call; repeated calls change and return this one instance.
   */
  private MessageDTO messageDTO;

  /**
   * Constructor of MessagePayloadToMessageDto
   * 
   * @param messageDTO
   *          the MessageDTO object that is filled by the conversion
   */
  public MessagePayloadToMessageDto(MessageDTO messageDTO) {
    super();
    this.messageDTO = messageDTO;
  }

  /* (non-Javadoc)
   * @see de.drariren.bea.beaToolkit.converter.BeaConverter#convert(java.lang.Object)
   */

  @Override
  public MessageDTO convert(final MessagePayload source) throws BeaConverterException {
    LOG.info("");
    try {
      // Packing runs first, so a JAXB or IO failure here leaves the DTO untouched.
      final byte[] newCoco = CoCoCreator.getCoco("beaMessage.json", new BeAMessagePayload(source));

      messageDTO.setOsciSubject(source.getSubjectType());

      final EncryptedObject beAMessage_Json = VerificationUtil.getInstance()
                                                              .getEncObject("beaMessage.json",
                                                                            messageDTO);
      // An existing beaMessage.json entry gets the new data in place. Otherwise the first
      // encrypted object is overwritten and renamed, so the DTO must already hold at least one, or
      // index 0 throws.
      if (beAMessage_Json != null) {
        beAMessage_Json.setEnc_data(newCoco);
      } else {
        messageDTO.getEncryptedObject()[0].setEnc_data(newCoco);
        messageDTO.getEncryptedObject()[0].setEnc_name("beaMessage.json");
      }
      messageDTO.setMetaData(source.getMetaData());
      // A fresh EncryptedDataDTO replaces the subject on the newly set metadata. A null message
      // subject throws NullPointerException, which is not caught.
      messageDTO.getMetaData().setSubject(new EncryptedDataDTO());
      messageDTO.getMetaData()
                .getSubject()
                .setValue(source.getMessageSubject()
                                .getBytes(BeaToolkitContext.getInstance()
                                                          .getDefaultEncoding()));
      messageDTO.setVersion(source.getVersion());
      messageDTO.setStructureType(source.getStructureType());

      return messageDTO;

    } catch (JAXBException | IOException e) {
      LOG.error(e.getMessage(), e);
      // Checked JAXB and IO errors are logged and rethrown wrapped in BeaConverterException,
      // whereas the DTO-to-payload direction logs them and carries on.
      throw new BeaConverterException(e);
    }
  }
}

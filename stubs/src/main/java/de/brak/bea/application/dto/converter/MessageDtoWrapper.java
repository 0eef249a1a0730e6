// Stand-in for the mailbox server's REST form of a SOAP message (outside library, not served): the message DTO and the metadata that MessageConverterUtil.convertToSoap writes back.
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.rest.MessageDTO;

import lombok.Getter;

@Getter
public class MessageDtoWrapper {

    private final MessageDTO messageDTO;

    private final MetaDataWrapper metaDataWrapper;

    public MessageDtoWrapper(MessageDTO messageDTO) {
        this.messageDTO = messageDTO;
        this.metaDataWrapper = new MetaDataWrapper(messageDTO.getMetaData());
    }
}

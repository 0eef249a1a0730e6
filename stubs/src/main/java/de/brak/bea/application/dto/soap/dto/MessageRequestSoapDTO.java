// Stand-in for the mailbox server's SOAP message as the client sends it, with live lists (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import de.brak.bea.application.dto.soap.dto1.OSCISubjectTypeSoapDTO;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MessageRequestSoapDTO {

    private Long messageId;

    private OSCISubjectTypeSoapDTO osciSubject;

    private String symEncAlgorithm;

    private MetaDataSoapDTO metaData;

    @Setter(AccessLevel.NONE)
    private final List<EncryptedObjectSoapDTO> encryptedObject = new ArrayList<>();

    @Setter(AccessLevel.NONE)
    private final List<AttachmentSoapDTO> attachments = new ArrayList<>();

    @Setter(AccessLevel.NONE)
    private final List<MessageProducerSoapDTO> messageProducer = new ArrayList<>();
}

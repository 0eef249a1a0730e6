// Stand-in for the mailbox server's SOAP message as the server hands it out, with live lists (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import de.brak.bea.application.dto.soap.dto1.OSCISubjectTypeSoapDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MessageResponseSoapDTO {

    private Long messageId;

    private String osciMessageId;

    private OSCISubjectTypeSoapDTO osciSubject;

    private String symEncAlgorithm;

    private boolean newEGVPMessage;

    private MetaDataSoapDTO metaData;

    private Map<String, byte[]> certificateMap;

    @Setter(AccessLevel.NONE)
    private final List<EncryptedObjectSoapDTO> encryptedObject = new ArrayList<>();

    @Setter(AccessLevel.NONE)
    private final List<AttachmentSoapDTO> attachments = new ArrayList<>();
}

// Stand-in for the mailbox server's message DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import de.brak.bea.application.dto.common.MetaData;
import de.brak.bea.application.dto.encryption.EncryptedObject;

import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MessageDTO {

    private Long messageId;

    private Long originalMessageId;

    private Long version;

    private String osciMessageId;

    @Setter(AccessLevel.NONE)
    private OSCISubjectTypeDTO osciSubject;

    @Getter(AccessLevel.NONE)
    private boolean draftMessage;

    private Boolean copyAttachments;

    private Boolean signStructureData;

    private StructureTypeDTO structureType;

    private String symEncAlgorithm;

    private MetaData metaData;

    private EncryptedObject[] encryptedObject;

    private List<AttachmentDTO> attachments;

    private List<Vhn2AttachmentDTO> vhn2Attachments;

    private Map<String, byte[]> certificateMap;

    public boolean getDraftMessage() {
        return draftMessage;
    }

    public void setOsciSubject(OSCISubjectTypeDTO osciSubject) {
        this.osciSubject = osciSubject;
    }

    /**
     * Takes the constant name, as the payload classes carry the subject type as text; null clears it.
     */
    public void setOsciSubject(String osciSubject) {
        this.osciSubject = osciSubject == null ? null : OSCISubjectTypeDTO.valueOf(osciSubject);
    }

    public enum OSCISubjectTypeDTO {
        NACHRICHT("Nachricht");

        private final String displayName;

        OSCISubjectTypeDTO(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public enum StructureTypeDTO {
        NONE
    }
}

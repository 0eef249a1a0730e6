// Stand-in for the mailbox server's attachment DTO (outside library, not served): plain data holder with a builder.
package de.brak.bea.application.dto.rest;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderClassName = "Builder", setterPrefix = "with")
public class AttachmentDTO {

    private String reference;

    private String alias;

    private AttachmentTypeDTO type;

    private Integer order;

    private String signedDocumentName;

    private byte[] data;

    private byte[] key;

    private byte[] iv;

    private byte[] tag;

    private String symEncAlgorithm;

    private String hashAlgorithm;

    private String hashValue;

    private Long sizeKB;

    private Long sizeEncryptedKB;

    public enum AttachmentTypeDTO {
        ATTACHMENT("Anlage"), SCHRIFTSATZ("Schriftsatz");

        private final String displayName;

        AttachmentTypeDTO(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}

// Stand-in for the mailbox server's VHN2 attachment DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Vhn2AttachmentDTO {

    private String reference;

    private byte[] data;

    private Vhn2AttachmentTypeDTO type;

    public enum Vhn2AttachmentTypeDTO {
        VHN, SIGNATURE
    }
}

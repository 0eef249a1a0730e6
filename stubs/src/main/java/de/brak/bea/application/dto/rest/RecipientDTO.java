// Stand-in for the mailbox server's recipient DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RecipientDTO {

    private String safeId;

    private byte[] certificate;
}

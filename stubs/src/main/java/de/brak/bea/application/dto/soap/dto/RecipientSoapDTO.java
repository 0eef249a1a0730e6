// Stand-in for the mailbox server's SOAP recipient (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RecipientSoapDTO {

    private String safeId;

    private byte[] certificate;
}

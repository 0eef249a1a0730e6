// Stand-in for the mailbox server's session key DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SessionKeyDTO {

    private String safeId;

    private byte[] sessionKey;
}

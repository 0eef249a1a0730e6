// Stand-in for the mailbox server's SOAP signed privilege (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SignedPrivilegeSoapDTO {

    private String postboxSafeId;

    private String privilegeType;

    private String securityTokenId;

    private byte[] signature;
}

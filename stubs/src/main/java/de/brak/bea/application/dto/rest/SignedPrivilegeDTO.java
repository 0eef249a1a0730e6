// Stand-in for the mailbox server's signed privilege DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SignedPrivilegeDTO {

    private String postboxSafeId;

    private PrivilegeTypeDTO privilegeType;

    private String securityTokenId;

    private byte[] signature;
}

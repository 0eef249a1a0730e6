// Stand-in for the mailbox server's sign privilege request DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import de.drariren.bea.asn1.BRAKSignedPublicKeyConstants;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SignPrivilegeRequestDTO {

    private String postboxSafeId;

    private PrivilegeTypeDTO privilegeType;

    private String securityTokenId;

    private String expectedSecurityTokenName;

    private byte[] expectedSignCertificate;

    private byte[] recipientCertificate;

    private BRAKSignedPublicKeyConstants.Version version;
}

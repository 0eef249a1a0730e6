// Stand-in for the mailbox server's verification configuration DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VerificationConfigDTO {

    private String serverURL;

    private byte[] serverSignatureCertificate;
}

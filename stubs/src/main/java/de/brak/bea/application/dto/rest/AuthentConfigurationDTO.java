// Stand-in for the mailbox server's authentication configuration DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AuthentConfigurationDTO {

    private String address;

    private String asymmetricMessageAlgorithm;

    private String asymmetricSessionKeyAlgorithm;

    private String producer;

    private String productNameAndVersion;

    private String registrationId;

    private String sigAlgorithm;

    private String signatureScheme;

    private String symmetricSubjectEncryption;
}

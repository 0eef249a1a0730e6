// Stand-in for the mailbox server's auth configuration DTO (outside library, not served): a subtype of AuthentConfigurationDTO, so that it can be passed where the helpers take that type.
package de.brak.bea.application.dto.rest;

public class AuthConfigurationDTO extends AuthentConfigurationDTO {
}

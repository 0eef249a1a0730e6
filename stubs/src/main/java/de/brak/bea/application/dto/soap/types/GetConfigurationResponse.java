// Stand-in for the mailbox server's SOAP configuration response (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.types;

import de.brak.bea.application.dto.rest.AuthentConfigurationDTO;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GetConfigurationResponse {

    private AuthentConfigurationDTO authentConfiguration;
}

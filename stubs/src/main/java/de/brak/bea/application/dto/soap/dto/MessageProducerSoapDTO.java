// Stand-in for the mailbox server's SOAP message producer entry (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MessageProducerSoapDTO {

    private String producer;

    private String productNameAndVersion;

    private String registrationId;
}

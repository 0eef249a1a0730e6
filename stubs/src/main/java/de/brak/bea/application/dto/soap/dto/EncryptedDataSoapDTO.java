// Stand-in for the mailbox server's SOAP encrypted value (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EncryptedDataSoapDTO {

    private byte[] value;

    private byte[] iv;

    private byte[] tag;
}

// Stand-in for the mailbox server's encrypted value DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EncryptedDataDTO {

    private byte[] value;

    private byte[] iv;

    private byte[] tag;
}

// Stand-in for the mailbox server's SOAP key info of an encrypted object (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EncKeyInfoSoapDTO {

    private String safeId;

    private byte[] encCertificate;

    private EncryptedDataSoapDTO encKey;
}

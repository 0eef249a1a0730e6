// Stand-in for the mailbox server's key info of an encrypted object (outside library, not served): plain data holder; a new instance already holds an empty encrypted key.
package de.brak.bea.application.dto.encryption;

import de.brak.bea.application.dto.rest.EncryptedDataDTO;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EncKeyInfo {

    private String safeId;

    private byte[] encCertificate;

    private EncryptedDataDTO encKey = new EncryptedDataDTO();
}

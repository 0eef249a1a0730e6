// Stand-in for the mailbox server's encrypted message part (outside library, not served): plain data holder.
package de.brak.bea.application.dto.encryption;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EncryptedObject {

    private String enc_name;

    private byte[] enc_data;

    private byte[] iv;

    private byte[] tag;

    private EncKeyInfo[] encKeyInfo;
}

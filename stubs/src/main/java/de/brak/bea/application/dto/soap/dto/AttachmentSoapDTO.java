// Stand-in for the mailbox server's SOAP attachment (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AttachmentSoapDTO {

    private String reference;

    private String alias;

    private String type;

    private byte[] data;

    private byte[] key;

    private byte[] iv;

    private byte[] tag;

    private String symEncAlgorithm;

    private String hashAlgo;

    private String hashValue;

    private Long sizeKB;

    private Long sizeEncryptedKB;
}

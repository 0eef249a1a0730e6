// Stand-in for the mailbox server's process card DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessCardDTO {

    private byte[] data;

    private byte[] dataIv;

    private byte[] dataTag;

    private EncryptedDataDTO encKey;

    private String symEncAlgorithm;

    private String processCard;
}

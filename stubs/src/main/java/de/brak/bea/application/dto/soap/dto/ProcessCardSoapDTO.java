// Stand-in for the mailbox server's SOAP process card (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessCardSoapDTO {

    private byte[] data;

    private byte[] dataIv;

    private byte[] dataTag;

    private EncryptedDataSoapDTO encKey;

    private String symEncAlgorithm;

    private String processCard;
}

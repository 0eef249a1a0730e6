// Stand-in for the mailbox server's SOAP message overview entry (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MessageOverviewSoapDTO {

    private Long messageId;

    private EncryptedDataSoapDTO encSubject;
}

// Stand-in for the mailbox server's message overview DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MessageOverviewDTO {

    private Long messageId;

    private EncryptedDataDTO encSubject;
}

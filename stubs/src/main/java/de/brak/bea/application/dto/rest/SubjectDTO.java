// Stand-in for the mailbox server's message subject DTO (outside library, not served): an encrypted value with an "updated" flag.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubjectDTO extends EncryptedDataDTO {

    private boolean updated;
}

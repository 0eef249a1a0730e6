// Stand-in for the mailbox server's message metadata DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.common;

import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.rest.SubjectDTO;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MetaData {

    private RecipientDTO sender;

    private List<RecipientDTO> addressee;

    private SubjectDTO subject;

    private Boolean messageSigned;

    private byte[] originatorCertificate;

    private byte[] originatorSignatureCertificate;

    private Date receptionTime;

    private Date zugegangen;

    private String referenceJustice;

    private String referenceNumber;
}

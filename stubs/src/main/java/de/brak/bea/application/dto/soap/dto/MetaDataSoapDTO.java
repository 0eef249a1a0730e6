// Stand-in for the mailbox server's SOAP message metadata, dates as xsd:dateTime, with a live addressee list (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MetaDataSoapDTO {

    private RecipientSoapDTO sender;

    @Setter(AccessLevel.NONE)
    private final List<RecipientSoapDTO> addressee = new ArrayList<>();

    private EncryptedDataSoapDTO subject;

    private Boolean messageSigned;

    private byte[] originatorCertificate;

    private byte[] originatorSignatureCertificate;

    private XMLGregorianCalendar receptionTime;

    private XMLGregorianCalendar zugegangen;

    private String referenceJustice;

    private String referenceNumber;
}

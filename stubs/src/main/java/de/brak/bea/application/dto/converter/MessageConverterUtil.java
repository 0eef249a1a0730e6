// Stand-in for the mailbox server's message converter (outside library, not served): copies a message between the SOAP and the REST form field by field (encrypted objects, key infos, attachments, metadata; dates as xsd:dateTime).
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.common.MetaData;
import de.brak.bea.application.dto.encryption.EncKeyInfo;
import de.brak.bea.application.dto.encryption.EncryptedObject;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.rest.SubjectDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncKeyInfoSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedObjectSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.dto.MetaDataSoapDTO;
import de.brak.bea.application.dto.soap.dto.RecipientSoapDTO;
import de.brak.bea.application.dto.soap.dto1.OSCISubjectTypeSoapDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public final class MessageConverterUtil {

    private MessageConverterUtil() {
    }

    public static MessageDtoWrapper convertToDTO(MessageResponseSoapDTO soap) {
        MessageDTO dto = new MessageDTO();
        dto.setMessageId(soap.getMessageId());
        dto.setOsciMessageId(soap.getOsciMessageId());
        dto.setOsciSubject(soap.getOsciSubject() == null ? null
                : MessageDTO.OSCISubjectTypeDTO.valueOf(soap.getOsciSubject().name()));
        dto.setSymEncAlgorithm(soap.getSymEncAlgorithm());
        dto.setCertificateMap(soap.getCertificateMap() == null ? null : new HashMap<>(soap.getCertificateMap()));
        dto.setMetaData(toDTO(soap.getMetaData()));
        dto.setEncryptedObject(soap.getEncryptedObject().stream()
                .map(MessageConverterUtil::toDTO)
                .toArray(EncryptedObject[]::new));
        List<AttachmentDTO> attachments = new ArrayList<>();
        for (AttachmentSoapDTO attachment : soap.getAttachments()) {
            attachments.add(AttachmentConverterUtil.convertToDTO(attachment));
        }
        dto.setAttachments(attachments);
        return new MessageDtoWrapper(dto);
    }

    /**
     * The message body comes from the wrapper's message DTO, the metadata from its metadata wrapper.
     *
     * @throws DatatypeConfigurationException when no XML date factory is available
     * @throws JAXBException declared for the SOAP binding; the callers handle it
     */
    public static MessageRequestSoapDTO convertToSoap(MessageDtoWrapper wrapper)
            throws DatatypeConfigurationException, JAXBException {
        MessageDTO dto = wrapper.getMessageDTO();
        MessageRequestSoapDTO soap = new MessageRequestSoapDTO();
        soap.setMessageId(dto.getMessageId());
        soap.setOsciSubject(dto.getOsciSubject() == null ? null
                : OSCISubjectTypeSoapDTO.valueOf(dto.getOsciSubject().name()));
        soap.setSymEncAlgorithm(dto.getSymEncAlgorithm());
        soap.setMetaData(toSoap(wrapper.getMetaDataWrapper().getMetaData(), DatatypeFactory.newInstance()));
        if (dto.getEncryptedObject() != null) {
            for (EncryptedObject encryptedObject : dto.getEncryptedObject()) {
                soap.getEncryptedObject().add(toSoap(encryptedObject));
            }
        }
        if (dto.getAttachments() != null) {
            for (AttachmentDTO attachment : dto.getAttachments()) {
                soap.getAttachments().add(AttachmentConverterUtil.convertToSoap(attachment));
            }
        }
        return soap;
    }

    private static EncryptedObject toDTO(EncryptedObjectSoapDTO soap) {
        if (soap == null) {
            return null;
        }
        EncryptedObject dto = new EncryptedObject();
        dto.setEnc_name(soap.getEncName());
        dto.setEnc_data(soap.getEncData());
        dto.setIv(soap.getEncIv());
        dto.setTag(soap.getEncTag());
        dto.setEncKeyInfo(soap.getEncKeyInfo().stream()
                .map(MessageConverterUtil::toDTO)
                .toArray(EncKeyInfo[]::new));
        return dto;
    }

    private static EncryptedObjectSoapDTO toSoap(EncryptedObject dto) {
        if (dto == null) {
            return null;
        }
        EncryptedObjectSoapDTO soap = new EncryptedObjectSoapDTO();
        soap.setEncName(dto.getEnc_name());
        soap.setEncData(dto.getEnc_data());
        soap.setEncIv(dto.getIv());
        soap.setEncTag(dto.getTag());
        if (dto.getEncKeyInfo() != null) {
            for (EncKeyInfo encKeyInfo : dto.getEncKeyInfo()) {
                soap.getEncKeyInfo().add(toSoap(encKeyInfo));
            }
        }
        return soap;
    }

    private static EncKeyInfo toDTO(EncKeyInfoSoapDTO soap) {
        if (soap == null) {
            return null;
        }
        EncKeyInfo dto = new EncKeyInfo();
        dto.setSafeId(soap.getSafeId());
        dto.setEncCertificate(soap.getEncCertificate());
        dto.setEncKey(EncryptedDataConverterUtil.convertToDTO(soap.getEncKey()));
        return dto;
    }

    private static EncKeyInfoSoapDTO toSoap(EncKeyInfo dto) {
        if (dto == null) {
            return null;
        }
        EncKeyInfoSoapDTO soap = new EncKeyInfoSoapDTO();
        soap.setSafeId(dto.getSafeId());
        soap.setEncCertificate(dto.getEncCertificate());
        soap.setEncKey(EncryptedDataConverterUtil.convertToSoap(dto.getEncKey()));
        return soap;
    }

    private static MetaData toDTO(MetaDataSoapDTO soap) {
        if (soap == null) {
            return null;
        }
        MetaData dto = new MetaData();
        dto.setSender(toDTO(soap.getSender()));
        List<RecipientDTO> addressee = new ArrayList<>();
        for (RecipientSoapDTO recipient : soap.getAddressee()) {
            addressee.add(toDTO(recipient));
        }
        dto.setAddressee(addressee);
        dto.setSubject(soap.getSubject() == null ? null
                : EncryptedDataConverterUtil.convertToDTO(soap.getSubject(), new SubjectDTO()));
        dto.setMessageSigned(soap.getMessageSigned());
        dto.setOriginatorCertificate(soap.getOriginatorCertificate());
        dto.setOriginatorSignatureCertificate(soap.getOriginatorSignatureCertificate());
        dto.setReceptionTime(toDate(soap.getReceptionTime()));
        dto.setZugegangen(toDate(soap.getZugegangen()));
        dto.setReferenceJustice(soap.getReferenceJustice());
        dto.setReferenceNumber(soap.getReferenceNumber());
        return dto;
    }

    private static MetaDataSoapDTO toSoap(MetaData dto, DatatypeFactory datatypeFactory) {
        if (dto == null) {
            return null;
        }
        MetaDataSoapDTO soap = new MetaDataSoapDTO();
        soap.setSender(toSoap(dto.getSender()));
        if (dto.getAddressee() != null) {
            for (RecipientDTO recipient : dto.getAddressee()) {
                soap.getAddressee().add(toSoap(recipient));
            }
        }
        soap.setSubject(EncryptedDataConverterUtil.convertToSoap(dto.getSubject()));
        soap.setMessageSigned(dto.getMessageSigned());
        soap.setOriginatorCertificate(dto.getOriginatorCertificate());
        soap.setOriginatorSignatureCertificate(dto.getOriginatorSignatureCertificate());
        soap.setReceptionTime(toXml(dto.getReceptionTime(), datatypeFactory));
        soap.setZugegangen(toXml(dto.getZugegangen(), datatypeFactory));
        soap.setReferenceJustice(dto.getReferenceJustice());
        soap.setReferenceNumber(dto.getReferenceNumber());
        return soap;
    }

    private static RecipientDTO toDTO(RecipientSoapDTO soap) {
        if (soap == null) {
            return null;
        }
        RecipientDTO dto = new RecipientDTO();
        dto.setSafeId(soap.getSafeId());
        dto.setCertificate(soap.getCertificate());
        return dto;
    }

    private static RecipientSoapDTO toSoap(RecipientDTO dto) {
        if (dto == null) {
            return null;
        }
        RecipientSoapDTO soap = new RecipientSoapDTO();
        soap.setSafeId(dto.getSafeId());
        soap.setCertificate(dto.getCertificate());
        return soap;
    }

    private static Date toDate(XMLGregorianCalendar calendar) {
        return calendar == null ? null : calendar.toGregorianCalendar().getTime();
    }

    private static XMLGregorianCalendar toXml(Date date, DatatypeFactory datatypeFactory) {
        if (date == null) {
            return null;
        }
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return datatypeFactory.newXMLGregorianCalendar(calendar);
    }
}

// Stand-in for the mailbox server's attachment converter (outside library, not served): copies an attachment between the SOAP and the REST form, field by field.
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;

public final class AttachmentConverterUtil {

    private AttachmentConverterUtil() {
    }

    public static AttachmentDTO convertToDTO(AttachmentSoapDTO soap) {
        if (soap == null) {
            return null;
        }
        AttachmentDTO dto = new AttachmentDTO();
        dto.setReference(soap.getReference());
        dto.setAlias(soap.getAlias());
        dto.setType(soap.getType() == null ? null : AttachmentDTO.AttachmentTypeDTO.valueOf(soap.getType()));
        dto.setData(soap.getData());
        dto.setKey(soap.getKey());
        dto.setIv(soap.getIv());
        dto.setTag(soap.getTag());
        dto.setSymEncAlgorithm(soap.getSymEncAlgorithm());
        dto.setHashAlgorithm(soap.getHashAlgo());
        dto.setHashValue(soap.getHashValue());
        dto.setSizeKB(soap.getSizeKB());
        dto.setSizeEncryptedKB(soap.getSizeEncryptedKB());
        return dto;
    }

    static AttachmentSoapDTO convertToSoap(AttachmentDTO dto) {
        if (dto == null) {
            return null;
        }
        AttachmentSoapDTO soap = new AttachmentSoapDTO();
        soap.setReference(dto.getReference());
        soap.setAlias(dto.getAlias());
        soap.setType(dto.getType() == null ? null : dto.getType().name());
        soap.setData(dto.getData());
        soap.setKey(dto.getKey());
        soap.setIv(dto.getIv());
        soap.setTag(dto.getTag());
        soap.setSymEncAlgorithm(dto.getSymEncAlgorithm());
        soap.setHashAlgo(dto.getHashAlgorithm());
        soap.setHashValue(dto.getHashValue());
        soap.setSizeKB(dto.getSizeKB());
        soap.setSizeEncryptedKB(dto.getSizeEncryptedKB());
        return soap;
    }
}

// Stand-in for the mailbox server's converter of encrypted values (outside library, not served): copies an encrypted value between the SOAP and the REST form; used by the other converters.
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedDataSoapDTO;

final class EncryptedDataConverterUtil {

    private EncryptedDataConverterUtil() {
    }

    static <T extends EncryptedDataDTO> T convertToDTO(EncryptedDataSoapDTO soap, T dto) {
        dto.setValue(soap.getValue());
        dto.setIv(soap.getIv());
        dto.setTag(soap.getTag());
        return dto;
    }

    static EncryptedDataDTO convertToDTO(EncryptedDataSoapDTO soap) {
        return soap == null ? null : convertToDTO(soap, new EncryptedDataDTO());
    }

    static EncryptedDataSoapDTO convertToSoap(EncryptedDataDTO dto) {
        if (dto == null) {
            return null;
        }
        EncryptedDataSoapDTO soap = new EncryptedDataSoapDTO();
        soap.setValue(dto.getValue());
        soap.setIv(dto.getIv());
        soap.setTag(dto.getTag());
        return soap;
    }
}

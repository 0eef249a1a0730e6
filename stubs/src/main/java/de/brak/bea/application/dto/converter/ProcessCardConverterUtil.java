// Stand-in for the mailbox server's process card converter (outside library, not served): copies a process card between the SOAP and the REST form, field by field.
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.rest.ProcessCardDTO;
import de.brak.bea.application.dto.soap.dto.ProcessCardSoapDTO;

public final class ProcessCardConverterUtil {

    private ProcessCardConverterUtil() {
    }

    public static ProcessCardDTO convertToDTO(ProcessCardSoapDTO soap) {
        if (soap == null) {
            return null;
        }
        ProcessCardDTO dto = new ProcessCardDTO();
        dto.setData(soap.getData());
        dto.setDataIv(soap.getDataIv());
        dto.setDataTag(soap.getDataTag());
        dto.setEncKey(EncryptedDataConverterUtil.convertToDTO(soap.getEncKey()));
        dto.setSymEncAlgorithm(soap.getSymEncAlgorithm());
        dto.setProcessCard(soap.getProcessCard());
        return dto;
    }

    public static ProcessCardSoapDTO convertToSOAP(ProcessCardDTO dto) {
        if (dto == null) {
            return null;
        }
        ProcessCardSoapDTO soap = new ProcessCardSoapDTO();
        soap.setData(dto.getData());
        soap.setDataIv(dto.getDataIv());
        soap.setDataTag(dto.getDataTag());
        soap.setEncKey(EncryptedDataConverterUtil.convertToSoap(dto.getEncKey()));
        soap.setSymEncAlgorithm(dto.getSymEncAlgorithm());
        soap.setProcessCard(dto.getProcessCard());
        return soap;
    }
}

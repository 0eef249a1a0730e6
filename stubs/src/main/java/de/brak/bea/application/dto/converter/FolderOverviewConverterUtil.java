// Stand-in for the mailbox server's folder overview converter (outside library, not served): copies a SOAP folder overview into the REST form, field by field.
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.rest.FolderOverviewDTO;
import de.brak.bea.application.dto.rest.MessageOverviewDTO;
import de.brak.bea.application.dto.soap.dto.FolderOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageOverviewSoapDTO;

public final class FolderOverviewConverterUtil {

    private FolderOverviewConverterUtil() {
    }

    public static FolderOverviewDtoWrapper convertToDTO(FolderOverviewSoapDTO soap) {
        FolderOverviewDTO dto = new FolderOverviewDTO();
        for (MessageOverviewSoapDTO overviewSoap : soap.getMessageOverviews()) {
            MessageOverviewDTO overview = new MessageOverviewDTO();
            overview.setMessageId(overviewSoap.getMessageId());
            overview.setEncSubject(EncryptedDataConverterUtil.convertToDTO(overviewSoap.getEncSubject()));
            dto.getMessageOverviews().add(overview);
        }
        return new FolderOverviewDtoWrapper(dto);
    }
}

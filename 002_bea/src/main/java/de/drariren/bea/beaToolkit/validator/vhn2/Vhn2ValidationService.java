package de.drariren.bea.beaToolkit.validator.vhn2;

import de.dalrefen.vii.common.Signal;
import de.brak.bea.application.dto.rest.MessageDTO;

import java.io.File;
import java.util.List;

/**
 *Interface used to validate vhn2 xml.
 */
public interface Vhn2ValidationService {

    /**
     * Provides a Pruefprotokoll block for vhn2 xml of received message.
     * @param messageDTO DTO, which is validated.
     * @param signal the signal, indicating the overall validation state of eSignature.
     * @param attachments the list of attachments.
     * @return the text of Pruefprotokoll block.
     */
    String getCustomResultBlockForVhn2(MessageDTO messageDTO, Signal signal, List<File> attachments);

}

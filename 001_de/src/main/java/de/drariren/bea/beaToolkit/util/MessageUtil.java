/*
 * Classifies a message as KSW by its VHN attachment: a message without a VHN file gives false, and
 * otherwise the result is true only when the parsed producer information has exactly three
 * entries.
 */
package de.drariren.bea.beaToolkit.util;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.Vhn2AttachmentDTO;
import de.brak.bea.osci.vhn2.service.VhnXmlParser;
import de.brak.bea.osci.vhn2.service.impl.VhnXmlParserImpl;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Optional;

public class MessageUtil
{
    private static final VhnXmlParser vhn2Parser = new VhnXmlParserImpl();

    private MessageUtil()
    {
    }

    public static boolean isKSWMessage(MessageDTO messageDTO)
    {
        Optional<Vhn2AttachmentDTO> vhnFile = Vhn2Util.getVhnFile(messageDTO.getVhn2Attachments());

        if (vhnFile.isEmpty())
        {
            return false;
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(vhnFile.get().getData());

        // Missing producer information counts as 0 entries; for example, two entries give false
        // and three give true.
        return vhn2Parser.getProducerInformation(inputStream).map(List::size).orElse(0) == 3;
    }
}

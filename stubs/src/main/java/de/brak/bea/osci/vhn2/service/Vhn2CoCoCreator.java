// Stand-in for the OSCI/VHN2 library's content container builder interface (outside library, not served).
package de.brak.bea.osci.vhn2.service;

import de.brak.bea.osci.model.CoCoAttachmentMetaData;

import java.util.List;

public interface Vhn2CoCoCreator {

    /** The project content container (XML bytes) naming each attachment with its key and the cipher. */
    byte[] getProjectCoco(List<CoCoAttachmentMetaData> attachments, String symEncAlgorithm);
}

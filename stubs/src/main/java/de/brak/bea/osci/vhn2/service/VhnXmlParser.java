// Stand-in for the OSCI/VHN2 library's VHN reader interface (outside library, not served).
package de.brak.bea.osci.vhn2.service;

import de.brak.bea.osci.vhn2.xml.JaNeinType;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Optional;

public interface VhnXmlParser {

    /** The producer entries of the VHN XML; empty when it has none or cannot be read. */
    Optional<List<Object>> getProducerInformation(ByteArrayInputStream vhnXml);

    /** The secure transmission flag of the VHN XML; empty when it has none or cannot be read. */
    Optional<JaNeinType> getSecureTransmission(ByteArrayInputStream vhnXml);
}

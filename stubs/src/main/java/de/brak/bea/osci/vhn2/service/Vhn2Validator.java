// Stand-in for the OSCI/VHN2 library's VHN validator interface (outside library, not served).
package de.brak.bea.osci.vhn2.service;

import de.brak.bea.osci.vhn2.service.impl.IntegrityResult;

import java.util.Map;

public interface Vhn2Validator {

    /** Compares the document hash values of the VHN XML with the attachments (name to content). */
    IntegrityResult checkVhn2Integrity(String vhnXml, Map<String, byte[]> attachments);

    /** True when the VHN XML is valid against the VHN schema. */
    boolean validateFileSchema(String vhnXml);
}

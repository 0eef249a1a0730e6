// Stand-in for the OSCI/VHN2 library's business card renderer interface (outside library, not served).
package de.brak.bea.osci.vhn2.service;

import de.brak.bea.osci.exceptions.BeaOsciLibException;

import java.io.ByteArrayInputStream;

public interface BusinessCardTransformer {

    /** Renders the business card of a VHN XML as HTML. */
    String transformToHtml(ByteArrayInputStream vhnXml) throws BeaOsciLibException;
}

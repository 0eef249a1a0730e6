// Stand-in for the OSCI/VHN2 library's message metadata bean (outside library, not served): plain data holder.
package de.brak.bea.osci.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class OSCIMessageMetaData {
    private String referenceJustice;
    private String referenceNumber;
    private final List<String> recipientSafeIdList = new ArrayList<>();
}

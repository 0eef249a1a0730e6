// Stand-in for the OSCI/VHN2 library's producer entry (outside library, not served): plain data holder.
package de.brak.bea.osci.model;

import lombok.Data;

@Data
public class Producer {
    private String productNameAndSofwareVersion;
    private String productProducer;
    private String registrationId;
}

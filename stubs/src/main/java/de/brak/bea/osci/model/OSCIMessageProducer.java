// Stand-in for the OSCI/VHN2 library's producer list of a message (outside library, not served): plain data holder.
package de.brak.bea.osci.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class OSCIMessageProducer {
    private Producer beAProducerConfig;
    private Producer beAClientProducerConfig;
    private final List<Producer> kswProducerConfigs = new ArrayList<>();

    public void addKswProducerConfig(Producer producer) {
        kswProducerConfigs.add(producer);
    }
}

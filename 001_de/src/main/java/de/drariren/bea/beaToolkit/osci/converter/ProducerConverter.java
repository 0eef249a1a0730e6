package de.drariren.bea.beaToolkit.osci.converter;

import de.brak.bea.osci.model.Producer;
import de.drariren.bea.beaToolkit.ManufacturerConfigDTO;

@SuppressWarnings("squid:S1118")
public class ProducerConverter {

  private ProducerConverter() {
    // Use static methods
  }

  /**
   * Converter to create an OSCI producer object out of the manufacturer configuration.
   *
   * @param config The manufacturer configuration object to extract information from.
   * @return The constructed OSCI producer object.
   */
  public static Producer convert(ManufacturerConfigDTO config) {
    // Copies three configuration values; config must not be null. Product name and version go into
    // one combined field.
    Producer producer = new Producer();
    producer.setProductNameAndSofwareVersion(config.getProductNameAndVersion());
    producer.setProductProducer(config.getProducer());
    producer.setRegistrationId(config.getRegistrationId());
    return producer;
  }

}

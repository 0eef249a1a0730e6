/*
 * Carries three descriptive strings for a manufacturer entry, passed in through the constructor
 * and read through getters; toString joins them as labelled pairs for logging.
 */
package de.drariren.bea.beaToolkit;

public class ManufacturerConfigDTO {

  /**
   * These fields are package-private, so code in the same package can change them after
   * construction.
   */
  String productNameAndVersion;
  String producer;
  String registrationId;

  public ManufacturerConfigDTO(String productNameAndVersion, String producer, String registrationId) {
    this.productNameAndVersion = productNameAndVersion;
    this.producer = producer;
    this.registrationId = registrationId;
  }

  public String getProductNameAndVersion() {
    return productNameAndVersion;
  }

  public String getProducer() {
    return producer;
  }

  public String getRegistrationId() {
    return registrationId;
  }

  @Override
  public String toString() {
    return "productNameAndVersion: " + productNameAndVersion + "; producer: " + producer + "; registrationId: " + registrationId;
  }

}

package de.drariren.bea.beaToolkit.oidc.model;

/**
 * Request object for updating the CRAM authentication process on the identity provider.
 *
 */
public record UpdateCramSessionRequest(byte[] response, String responseType) {

  /**
   * Signed challenges always carry responseType "pkcs7Signature".
   */
  public UpdateCramSessionRequest(byte[] response) {
    this(response, "pkcs7Signature");
  }
}

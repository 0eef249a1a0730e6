package de.drariren.bea.beaToolkit.oidc;

import de.drariren.bea.beaToolkit.oidc.impl.IdpCommunicatorImpl;

import java.net.URI;

/**
 * Communicates with an external identity provider (IdP) to
 * authenticate a user or message producer in a CRAM authentication
 * flow.
 *
 */
public interface IdpCommunicator {
  /**
   * Factory method to create a new instance of this interface.
   *
   * @param idpUrl base URL of the identity provider service
   * @return new instance of this interface
   */
  static IdpCommunicator newInstance(URI idpUrl) {
    // Each call returns a new IdpCommunicatorImpl bound to idpUrl. The CRAM session path is later
    // appended to this URL, so it must be the base endpoint without a trailing slash.
    return new IdpCommunicatorImpl(idpUrl);
  }

  /**
   * Initialize the CRAM authentication process with the given IdP.
   *
   * @return HTTP 200 response from the IdP, including a random
   *         CRAM challenge and session id, serialized as JSON
   */
  String initCramAuthentication();

  /**
   * Sends the base64 encoded response to the IdP and thereby
   * completes the CRAM authentication process specified by the given
   * sessionId.
   *
   * @param sessionId the unique identifier of the CRAM session
   * @param base64EncodedResponse base64 encoded PKCS#7 DER response
   *        to the issued challenge, formatted as JSON object
   */
  void updateCramAuthentication(String sessionId, String base64EncodedResponse);
}

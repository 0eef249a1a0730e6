package de.drariren.bea.kswtoolkit.oidc;

import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.oidc.model.GenericHttpResponse;

/**
 * Implementations return whatever status the IdP sends without judging it; only transport failures
 * throw, so the caller must check the status itself.
 */
public interface IdpCommunicator
{
  /**
   * This method sends a POST request to start a CramSession.
   * While this POST is successful we obtain a cramSession id and a challenge from the receiving IDP
   *
   * @return GenericHttpResponse
   *          holding the status code of the request, which is expected to be 201
   */
  GenericHttpResponse initCramAuthentication() throws KSWToolkitException;

  /**
   * This method sends a PATCH request to update the given CramSession with the provided signature
   *
   * @param cramSessionId
   *          needed to identify the current session while sending the PATCH request
   * @param payload
   *          the JSON request body holding the signature
   * @return GenericHttpResponse
   *          holding the status code of the request, which is expected to be 204
   */
  GenericHttpResponse updateCramAuthentication(String cramSessionId, String payload) throws KSWToolkitException;
}

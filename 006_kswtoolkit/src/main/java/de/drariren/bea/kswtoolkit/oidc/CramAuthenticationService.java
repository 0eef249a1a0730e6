package de.drariren.bea.kswtoolkit.oidc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.oidc.impl.IdpCommunicatorImpl;
import de.drariren.bea.beaToolkit.oidc.model.CreateCramSessionResponse;
import de.drariren.bea.kswtoolkit.oidc.model.GenericHttpResponse;
import de.drariren.bea.kswtoolkit.oidc.model.UpdateCramSessionRequest;

import java.net.URI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service to perform CRAM authentication
 */
public class CramAuthenticationService
{

  /**
   * HttpStatus created
   */
  public static final int SUCCESSFUL_INIT_CRAM_RESPONSE = 201;

  /**
   * HttpStatus no content
   */
  public static final int SUCCESSFUL_UPDATE_CRAM_RESPONSE = 204;

  private final Logger log = LogManager.getLogger(getClass());

  /**
   * Typed as the concrete class, so every service owns its own communicator and HTTP client, both
   * bound to the one base URL from construction.
   */
  private final IdpCommunicatorImpl idpCommunicator;

  private final ObjectMapper objectMapper = new ObjectMapper();

  /**
   * Creates a new instance with the given identity provider URL
   * @param idpUrl
   *          This has to be a valid identity provider URL (BaseUrl)
   */
  public CramAuthenticationService(URI idpUrl)
  {
    idpCommunicator = new IdpCommunicatorImpl(idpUrl);
  }

  /**
   * This method starts the CRAM authentication
   *
   * @throws KSWToolkitException
   * @return CreateCramSessionResponse that contains the cramSession ID and the cramChallenge
   */
  public CreateCramSessionResponse startCramAuthentication() throws KSWToolkitException
  {
    GenericHttpResponse idpResponse = idpCommunicator.initCramAuthentication();
    // Only exactly 201 counts as success; 200 or any other status fails before the body is read.
    if (SUCCESSFUL_INIT_CRAM_RESPONSE != idpResponse.getHttpStatus())
    {
      log.error("Init cram session - HTTP Request Failed with status code: {}", idpResponse.getHttpStatus());
      throw new KSWToolkitException(KSWToolkitErrorCode.AUTHENTICATION_EXCEPTION);
    }

    String jsonResponse = idpResponse.getBody();
    try
    {
      // With default Jackson settings, an empty body or an unknown property also lands in the
      // catch below and is reported as an authentication failure.
      return objectMapper.readValue(jsonResponse, CreateCramSessionResponse.class);
    }
    catch (JsonProcessingException e)
    {
      log.error("Response from IdP can't be parsed", e);
      throw new KSWToolkitException(KSWToolkitErrorCode.AUTHENTICATION_EXCEPTION);
    }
  }

  /**
   * This method updates the CRAM authentication with the provided signature and session id
   * Correct signature leads to a successful authentication
   * Invalid signature leads to an error
   *
   * @param cramSessionId from {@link CramAuthenticationService#startCramAuthentication()}
   * @param signedChallenge the signature of the challenge
   * @throws KSWToolkitException
   */
  public void updateCramAuthentication(String cramSessionId, byte[] signedChallenge) throws KSWToolkitException
  {
    // Jackson writes the byte array as a Base64 string, e.g. the bytes 1, 2, 3 become "AQID".
    UpdateCramSessionRequest request = new UpdateCramSessionRequest(signedChallenge);

    try
    {
      // Only JSON serialization errors reach the catch; connection failures and the status
      // exception below pass through with their own error codes.
      String requestAsJsonString = objectMapper.writeValueAsString(request);
      GenericHttpResponse idpResponse = idpCommunicator.updateCramAuthentication(cramSessionId, requestAsJsonString);

      // The body of this response is discarded by the communicator, so the status alone decides
      // success, and only 204 is accepted.
      if (SUCCESSFUL_UPDATE_CRAM_RESPONSE != idpResponse.getHttpStatus())
      {
        log.error("Update cram session - HTTP Request Failed with status code: {}", idpResponse.getHttpStatus());
        throw new KSWToolkitException(KSWToolkitErrorCode.AUTHENTICATION_EXCEPTION);
      }
    }
    catch (JsonProcessingException e)
    {
      // A local serialization problem is reported as unknown, kept apart from a rejection by the
      // IdP.
      log.error("Request object can not be converted to JSON", e);
      throw new KSWToolkitException(KSWToolkitErrorCode.UNKNOWN_EXCEPTION);
    }
  }
}

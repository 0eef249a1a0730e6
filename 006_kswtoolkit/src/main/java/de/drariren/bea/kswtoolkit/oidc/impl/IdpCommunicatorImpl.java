package de.drariren.bea.kswtoolkit.oidc.impl;

import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.oidc.IdpCommunicator;
import de.drariren.bea.kswtoolkit.oidc.model.GenericHttpResponse;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Needed for communicating with an identity provider
 */
public class IdpCommunicatorImpl implements IdpCommunicator
{

  /**
   * Content-Type always json
   */
  public static final String CONTENT_TYPE_APP_JSON = "application/json";

  private static final Logger LOG = LogManager.getLogger(IdpCommunicatorImpl.class);

  private final URI idpUrl;

  private final HttpClient httpClient;

  /**
   * Holds the httpClient that is needed for authentication and needs to be kept alive
   *
   * @param idpUrl
   *          for accessing an identity provider, this Url will serve as a base
   */
  public IdpCommunicatorImpl(URI idpUrl)
  {
    this.idpUrl = idpUrl;
    // Built once and reused for both the POST and the PATCH of a session.
    httpClient = HttpClient.newBuilder().build();
  }

  /**
   * This method sends a PATCH request to update the given Cram-Session with the provided signature
   *
   */
  @Override
  public GenericHttpResponse updateCramAuthentication(String cramSessionId, String payload) throws KSWToolkitException
  {
    URI idpUpdateCramUrl = URI.create(idpUrl.toString() + "/" + cramSessionId);
    HttpRequest request = HttpRequest.newBuilder(idpUpdateCramUrl)
                                     .header("Content-Type", CONTENT_TYPE_APP_JSON)
                                     .method("PATCH", HttpRequest.BodyPublishers.ofString(payload))
                                     .build();
    try
    {
      // The body is dropped, so the returned response carries a status and no body.
      HttpResponse<Void> httpResponse = httpClient.send(request, HttpResponse.BodyHandlers.discarding());
      GenericHttpResponse response = new GenericHttpResponse();
      response.setHttpStatus(httpResponse.statusCode());

      return response;
    }
    catch (IOException | InterruptedException e)
    {
      LOG.error("updateCramAuthentication - Communication with identity provider failed", e);
      throw new KSWToolkitException(KSWToolkitErrorCode.CONNECTION_EXCEPTION);
    }
  }

  /**
   * This method sends a POST request to start a Cram-Session.
   *
   */
  @Override
  public GenericHttpResponse initCramAuthentication() throws KSWToolkitException
  {
    // The session is created by a bodiless POST to the base URL itself; Accept asks for the JSON
    // that the caller parses.
    HttpRequest request = HttpRequest.newBuilder(idpUrl)
                                     .header("Accept", CONTENT_TYPE_APP_JSON)
                                     .header("Content-Type", CONTENT_TYPE_APP_JSON)
                                     .POST(HttpRequest.BodyPublishers.noBody())
                                     .build();
    try
    {
      // The body is decoded with the charset from the response Content-Type, or UTF-8 if none is
      // given.
      HttpResponse<String> httpResponse = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
      GenericHttpResponse response = new GenericHttpResponse();
      response.setHttpStatus(httpResponse.statusCode());
      response.setBody(httpResponse.body());

      return response;
    }
    catch (IOException | InterruptedException e)
    {
      LOG.error("initCramAuthentication - Communication with identity provider failed", e);
      throw new KSWToolkitException(KSWToolkitErrorCode.CONNECTION_EXCEPTION);
    }
  }
}

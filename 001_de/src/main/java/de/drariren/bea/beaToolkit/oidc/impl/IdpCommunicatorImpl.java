/*
 * Talks HTTP to the identity provider for the two CRAM steps, both sent as POST requests with a
 * JSON content type. initCramAuthentication posts an empty body to the base URL and returns the
 * raw response body. updateCramAuthentication posts the JSON answer to the base URL extended by
 * the session id and ignores the response body. I/O failures are logged and rethrown as
 * UncheckedIOException, so callers never handle checked exceptions.
 */
package de.drariren.bea.beaToolkit.oidc.impl;

import de.dalrefen.commons.net.http.AbstractTransportFactory;
import de.dalrefen.commons.net.http.HttpTransport;
import de.dalrefen.commons.net.http.RequestParameter;
import de.dalrefen.commons.net.http.ServerErrorException;
import de.drariren.bea.beaToolkit.oidc.IdpCommunicator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IdpCommunicatorImpl implements IdpCommunicator {

  private static final String CONTENT_TYPE_APP_JSON = "application/json";
  private static final Logger LOG = LogManager.getLogger(IdpCommunicatorImpl.class);

  private final URI idpUrl;

  public IdpCommunicatorImpl(URI idpUrl) {
    this.idpUrl = idpUrl;
  }

  @Override
  public void updateCramAuthentication(String sessionId, String base64EncodedResponse) {
    try {
      // The session id is appended as a path segment without encoding: a base ending in /cram and
      // id s1 give /cram/s1. Characters not legal in a URI make URI.create throw.
      URI idpUpdateCramAuthenticationUrl = URI.create(idpUrl.toString() + "/" + sessionId);
      RequestParameter requestParam = new RequestParameter(idpUpdateCramAuthenticationUrl);
      requestParam.setContentType(CONTENT_TYPE_APP_JSON);
      requestParam.setRequestMethod(RequestParameter.RequestMethod.POST);

      HttpTransport httpTransport = AbstractTransportFactory.getHttpTransport(requestParam);
      // Closing the stream ends the request body before the response is read.
      try (OutputStream os = httpTransport.getRequestStream()) {
        os.write(base64EncodedResponse.getBytes(StandardCharsets.UTF_8));
      }

      // Only the outcome matters here; the returned body is discarded.
      httpTransport.getResponseAsString();
    } catch (ServerErrorException see) {
      // HTTP response code 204 (no content) will be interpreted as error,
      // but 204 is the expected response code
      if (see.getResponseCode() != 204) {
        // Unlike the IOException branch, this path writes no log entry before throwing.
        throw new UncheckedIOException("failed response while updating the CRAM authentication", see);
      }
    } catch (IOException e) {
      LOG.error("updateCramAuthentication - Communication with identity provider failed", e);
      throw new UncheckedIOException("failed to update the CRAM authentication", e);
    }
  }

  @Override
  public String initCramAuthentication() {
    try {
      RequestParameter requestParam = new RequestParameter(idpUrl);
      requestParam.setContentType(CONTENT_TYPE_APP_JSON);
      requestParam.setRequestMethod(RequestParameter.RequestMethod.POST);

      HttpTransport httpTransport = AbstractTransportFactory.getHttpTransport(requestParam);
      // Nothing is written, so the POST goes out with an empty body.
      httpTransport.getRequestStream().close();

      return httpTransport.getResponseAsString();
    } catch (IOException e) {
      LOG.error("initCramAuthentication - Communication with identity provider failed", e);
      throw new UncheckedIOException("failed to initialize the CRAM authentication", e);
    }
  }

}

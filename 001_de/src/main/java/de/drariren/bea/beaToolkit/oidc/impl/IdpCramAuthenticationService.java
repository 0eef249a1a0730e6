/*
 * Turns the raw JSON exchanged with the identity provider into typed CRAM steps, using Jackson.
 * startCramAuthentication parses the init response into a CreateCramSessionResponse.
 * updateCramAuthentication serializes the signed challenge into an UpdateCramSessionRequest and
 * sends it under a session id obtained from an earlier start. Transport errors pass through
 * unchanged, while JSON errors become a RuntimeException.
 */
package de.drariren.bea.beaToolkit.oidc.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import de.drariren.bea.beaToolkit.oidc.CramAuthenticationService;
import de.drariren.bea.beaToolkit.oidc.IdpCommunicator;
import de.drariren.bea.beaToolkit.oidc.model.CreateCramSessionResponse;
import de.drariren.bea.beaToolkit.oidc.model.UpdateCramSessionRequest;

import java.net.URI;

public class IdpCramAuthenticationService implements CramAuthenticationService {
  private final IdpCommunicator idpCommunicator;
  private final ObjectReader createCramSessionResponseReader;
  private final ObjectWriter updateCramSessionRequestWriter;

  public IdpCramAuthenticationService(URI idpUrl) {
    this.idpCommunicator = IdpCommunicator.newInstance(idpUrl);

    // The reader and writer are built once and reused for every call.
    ObjectMapper objectMapper = new ObjectMapper();
    createCramSessionResponseReader = objectMapper.readerFor(CreateCramSessionResponse.class);
    updateCramSessionRequestWriter = objectMapper.writerFor(UpdateCramSessionRequest.class);
  }

  @Override
  public CreateCramSessionResponse startCramAuthentication() {
    String idpResponse = idpCommunicator.initCramAuthentication();
    try {
      return createCramSessionResponseReader.readValue(idpResponse);
    } catch (JsonProcessingException e) {
      throw new RuntimeException("Response from IdP can't be parsed", e);
    }
  }

  @Override
  public void updateCramAuthentication(String cramSessionId, byte[] signedChallenge) {
    // Jackson writes the byte array as a base64 string, and the one-argument constructor sets
    // responseType to pkcs7Signature.
    var request = new UpdateCramSessionRequest(signedChallenge);
    try {
      var requestAsJsonString = updateCramSessionRequestWriter.writeValueAsString(request);
      idpCommunicator.updateCramAuthentication(cramSessionId, requestAsJsonString);
    } catch (JsonProcessingException e) {
      throw new RuntimeException("Request object can not be converted to JSON", e);
    }
  }
}

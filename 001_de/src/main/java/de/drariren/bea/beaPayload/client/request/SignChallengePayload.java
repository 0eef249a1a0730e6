package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload asking for a challenge to be signed; holds the challenge.
 */
@Getter
@Setter
public class SignChallengePayload extends DefaultPayload
{

  private byte[] challenge;

}

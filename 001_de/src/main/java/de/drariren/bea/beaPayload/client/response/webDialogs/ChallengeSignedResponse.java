/*
 * Serializable bean carrying a signature as raw bytes, with Lombok accessors and toString.
 */
package de.drariren.bea.beaPayload.client.response.webDialogs;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Setter
@Getter
public class ChallengeSignedResponse implements Serializable
{

  private static final long serialVersionUID = -9123772342239597636L;

  private byte[] signature;

}

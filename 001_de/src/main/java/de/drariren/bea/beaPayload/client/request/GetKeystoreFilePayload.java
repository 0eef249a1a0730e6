/*
 * Request payload adding a fingerprint string to the inherited session ID.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class GetKeystoreFilePayload extends DefaultPayload
{

  private String fingerprint;
}

/*
 * Request payload with a token name, a token value and two flags.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AddSecurityTokenPayload extends DefaultPayload
{

  private String tokenName;

  private String securityToken;

  /**
   * Both primitive flags default to false when never set.
   */
  private boolean registration;

  private boolean addAsPostboxOwner;

}

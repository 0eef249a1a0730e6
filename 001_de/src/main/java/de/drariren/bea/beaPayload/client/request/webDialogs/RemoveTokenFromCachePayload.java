/*
 * Extends GetAvailableSecurityTokenPayload with a selected token and a pin.
 */
package de.drariren.bea.beaPayload.client.request.webDialogs;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class RemoveTokenFromCachePayload extends GetAvailableSecurityTokenPayload
{

  private String selectedToken;

  private char[] pin;

}

/*
 * Request payload adding a selected token string to the inherited session ID.
 */
package de.drariren.bea.beaPayload.client.request.webDialogs;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GetCertForSecurityTokenPayload extends DefaultPayload
{

  private String selectedToken;

}

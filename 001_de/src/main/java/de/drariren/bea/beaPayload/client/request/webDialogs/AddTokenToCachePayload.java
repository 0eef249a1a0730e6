/*
 * Extends GetAvailableSecurityTokenPayload with a file extension, file bytes, a pin and an
 * optional cache pin.
 */
package de.drariren.bea.beaPayload.client.request.webDialogs;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class AddTokenToCachePayload extends GetAvailableSecurityTokenPayload
{

  private String fileExtension;

  private byte[] fileBytes;

  private char[] pin;

  private char[] optionalCachePin;

}

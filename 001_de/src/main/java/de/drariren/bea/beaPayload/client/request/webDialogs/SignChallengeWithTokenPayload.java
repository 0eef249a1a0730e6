package de.drariren.bea.beaPayload.client.request.webDialogs;

import de.drariren.bea.beaPayload.client.request.SignChallengePayload;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Extends {@link SignChallengePayload} by a selected token alias and the pin.
 */
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
public class SignChallengeWithTokenPayload extends SignChallengePayload
{

  @ToString.Include
  private String selectedToken;

  private char[] pin;
}

package de.drariren.bea.beaPayload.client.response.webDialogs;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Response class for security token list
 */
@Setter
@Getter
public class SecurityTokenListResponse
{

  /**
   * Null until set. The getter hands out this list itself.
   */
  private List<SecurityToken> securityTokenList;

}

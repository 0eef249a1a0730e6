package de.drariren.bea.beaPayload.client.response.webDialogs;

/**
 * One entry of the {@link SecurityTokenListResponse}. The code only names this type (as the
 * element type of that list); it reads or writes none of its values.
 */
public class SecurityToken
{

}

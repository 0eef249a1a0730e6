package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

/**
 * 
 * The {@link AddSignRightPayload} class is used to model the payload used in  order to add a sign right by the
 * 'addSignRight' service. 
 *
 */
public class AddSignRightPayload extends DefaultPayload
{

  /** The ID of the request which is accepted in order to add the accompanying sign right to the currently used BEA certificate.*/
  private String privilegeRequestID;

  /**
   * Returns the ID of the request which is accepted in order to add the accompanying sign right to the currently used BEA certificate.
   * @return The ID of the request which is accepted in order to add the accompanying sign right to the currently used BEA certificate.
   */
  public String getPrivilegeRequestID()
  {
    // Returns null until the setter has been called.
    return privilegeRequestID;
  }

  /**
   * Sets the ID of the request which is accepted in order to add the accompanying sign right to the currently used BEA certificate.
   * @param privilegeRequestID The ID of the request which is accepted in order to add the accompanying sign right to the currently used BEA certificate.
   */
  public void setPrivilegeRequestID(String privilegeRequestID)
  {
    // The ID is stored exactly as given. No format or null check happens here, so null or an empty
    // string goes out with the payload unchanged.
    this.privilegeRequestID = privilegeRequestID;
  }

}

package de.drariren.bea.kswtoolkit.payload;

import de.brak.bea.application.dto.rest.SignPrivilegeRequestDTO;
import de.drariren.bea.beaPayload.client.DefaultPayload;

public class SignPrivilegePayload extends DefaultPayload
{

  private SignPrivilegeRequestDTO signPrivilege;

  /**
   * Stored as given; this class does not check that the name is a known algorithm.
   */
  private String sigAlgorithm;

  /**
   * getter for field "signPrivilege".
   * 
   * @return the signPrivilege
   */
  public SignPrivilegeRequestDTO getSignPrivilegeRequest()
  {
    return this.signPrivilege;
  }

  /**
   * setter for field "signPrivilege".
   * 
   * @param signPrivilege the signPrivilege to set
   */
  public void setSignPrivilegeRequest(SignPrivilegeRequestDTO signPrivilege)
  {
    this.signPrivilege = signPrivilege;
  }

  /**
   * getter for field "sigAlgorithm".
   * 
   * @return the sigAlgorithm
   */
  public String getSigAlgorithm()
  {
    return this.sigAlgorithm;
  }

  /**
   * setter for field "sigAlgorithm".
   * 
   * @param sigAlgorithm the sigAlgorithm to set
   */
  public void setSigAlgorithm(String sigAlgorithm)
  {
    this.sigAlgorithm = sigAlgorithm;
  }

}

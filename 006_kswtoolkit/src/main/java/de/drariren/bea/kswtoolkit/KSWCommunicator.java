package de.drariren.bea.kswtoolkit;

import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.SecurityTokenCheckDTO;
import de.brak.bea.application.dto.rest.VerificationConfigDTO;
import de.drariren.bea.beaToolkit.exceptions.BeaException;

/**
 * Backend communication used by the KSW-Toolkit.
 */
public interface KSWCommunicator
{
  /**
   * <p>
   * <b> loadCertificate() </b>
   * </p>
   * 
   * @param certificateOwner Owner of the loaded certificate
   * @param sessionID Session identification
   * @return returns the certificate as binary data
   * @throws BeaException if the certificate cannot be loaded
   */
  public byte[] loadCertificate(String certificateOwner, String sessionID) throws BeaException;

  /**
   * <p>
   * <b> loadIdentity() </b>
   * </p>
   * 
   * @param identityID ID of the identity to fetch
   * @param sessionID Session identification
   * @return returns the requested identity
   * @throws BeaException if the identity cannot be loaded
   */
  public IdentityDTO loadIdentity(String identityID, String sessionID)
    throws BeaException;

  /**
   * <p>
   * <b> checkSecurityTokens() </b>
   * </p>
   * 
   * @param securityTokenCheck the security tokens to check
   * @param sessionID Session identification
   * @return returns the requested security-token
   * @throws BeaException if the check fails
   */
  public SecurityTokenCheckDTO checkSecurityTokens(SecurityTokenCheckDTO securityTokenCheck,
                                                   String sessionID)
    throws BeaException;

  /**
   * <p>
   * <b> loadVerificationConfig() </b>
   * </p>
   * 
   * @param sessionID Session identification
   * @return returns the requested verification configuration (VerificationConfigDTO)
   * @throws BeaException if the configuration cannot be loaded
   */
  public VerificationConfigDTO loadVerificationConfig(String sessionID) throws BeaException;

  /**
   * <p>
   * <b> loadMessageConfig() </b>
   * </p>
   * 
   * @param sessionID Session identification
   * @return returns the requested message configuration (MessageConfigurationDTO)
   * @throws BeaException if the configuration cannot be loaded
   */
  public MessageConfigurationDTO loadMessageConfig(String sessionID) throws BeaException;

}

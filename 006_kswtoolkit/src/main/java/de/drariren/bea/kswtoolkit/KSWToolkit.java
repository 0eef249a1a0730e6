package de.drariren.bea.kswtoolkit;

import de.brak.bea.application.dto.common.MetaData;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.ProcessCardSoapDTO;
import de.brak.bea.application.dto.soap.dto.SignedPrivilegeSoapDTO;
import de.brak.bea.application.dto.soap.types.GetConfigurationResponse;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiVerificationResult;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.ManufacturerConfigDTO;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.oidc.model.CramSessionData;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.AttachmentPayload;
import de.drariren.bea.kswtoolkit.payload.DecryptFolderOverviewPayload;
import de.drariren.bea.kswtoolkit.payload.DecryptMessagePayload;
import de.drariren.bea.kswtoolkit.payload.DecryptSessionPayload;
import de.drariren.bea.kswtoolkit.payload.EncryptMessagePayload;
import de.drariren.bea.kswtoolkit.payload.GetMetaDataPayload;
import de.drariren.bea.kswtoolkit.payload.LoginUserPayload;
import de.drariren.bea.kswtoolkit.payload.ProcessCardPayload;
import de.drariren.bea.kswtoolkit.payload.SignPrivilegePayload;
import de.drariren.bea.kswtoolkit.payload.VerifyAttachmentPayload;
import de.drariren.bea.kswtoolkit.payload.VerifyMessagePayload;
import de.drariren.bea.kswtoolkit.socketactions.impl.AddSignRight;
import de.drariren.bea.kswtoolkit.socketactions.impl.DecryptAttachment;
import de.drariren.bea.kswtoolkit.socketactions.impl.DecryptFolderOverview;
import de.drariren.bea.kswtoolkit.socketactions.impl.DecryptMessage;
import de.drariren.bea.kswtoolkit.socketactions.impl.DecryptProcessCard;
import de.drariren.bea.kswtoolkit.socketactions.impl.DecryptSessionKey;
import de.drariren.bea.kswtoolkit.socketactions.impl.EncryptMessage;
import de.drariren.bea.kswtoolkit.socketactions.impl.GetMetaData;
import de.drariren.bea.kswtoolkit.socketactions.impl.LoginUserOIDC;
import de.drariren.bea.kswtoolkit.socketactions.impl.SignAttachment;
import de.drariren.bea.kswtoolkit.socketactions.impl.VerifyAttachment;
import de.drariren.bea.kswtoolkit.socketactions.impl.VerifyMessage;
import de.drariren.bea.kswtoolkit.utils.ConfigurationValidator;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the main class for the Toolkit.
 */
public class KSWToolkit
{
  private static final Logger LOG = LogManager.getLogger(KSWToolkit.class);
  
  private static KSWToolkit instance; // NOPMD since this class is all about statics

  /**
   * Runs only once, on the first getInstance call, so the context setup happens before any action
   * method can run. Listing the security providers after the insertion puts the inserted provider
   * in the logged list.
   */
  private KSWToolkit()
  {
    // prepare the beA-Toolkit context and register the security provider
    BeaToolkitContext.listSystemProperties();
    // Cryptography restrictions are lifted and the provider is registered before any crypto action
    // can run, since every action is reached through this instance.
    BeaToolkitContext.removeCryptographyRestrictions();
    BeaToolkitContext.insertSecurityProvider();
    BeaToolkitContext.listRegisteredSecurityProviders();
    
    // set the beA-Client manufacturer config
    try
    {
      // The client manufacturer name includes the component version. When no version is known, it
      // ends in "N/A".
      BeaToolkitContext.getInstance().setBeAClientManufacturerConfig(
        new ManufacturerConfigDTO("beA-Client (KSW-Toolkit) " + Version.getComponentVersion(),
                                  "Bundesrechtsanwaltskammer",
                                  "0017.0001.0001.020902"));
    }
    catch (Exception ex)
    {
      // Only logged, never rethrown: the toolkit is still created without this configuration.
      // getKSWToolkitManufacturerConfig then returns whatever the context holds.
      LOG.error("Failed to create manufacturer information for the KSW-Toolkit.", ex);
    }
  }

  /**
   * This method sets a communicator to be used in the backend
   * 
   * @param communicator The communicator to be set
   */
  public void setCommunicator(KSWCommunicator communicator) throws SecurityException,
                                                           IllegalArgumentException
  {
    // Registers the wrapper with CommunicatorFactory. Backend calls that the toolkit routes
    // through the factory are served only for the five KSWCommunicator methods; the others throw
    // BeaException.
    CommunicatorFactory.setCommunicator(new KSWCommunicatorImpl(communicator));
  }

  /**
   * Singleton retrieval.
   * 
   * @return singleton object for the KSW-Toolkit
   */
  public static synchronized KSWToolkit getInstance()
  {
    // Created lazily, so the security setup in the constructor runs on the first call rather than
    // at class load.
    if (instance == null)
    {
      instance = new KSWToolkit();
    }
    return instance;
  }

  /**
   * This method starts the login process.
   * 
   * @param loginUserPayload
   * @return session data of the login
   * @throws KSWToolkitException
   */
  public CramSessionData loginUser(LoginUserPayload loginUserPayload) throws KSWToolkitException
  {
    // Each action method creates a new action object per call, so no state carries over between
    // calls. The result of executeAction is cast to the declared return type. If the action
    // returns another type, a ClassCastException follows.
    return (CramSessionData)new LoginUserOIDC().initPayload(loginUserPayload).executeAction();
  }

  /**
   * This method decrypts a given session key in order to be able to decrypt messages afterwards
   * 
   * @param sessionKeypayload
   * @return A new AESHandler object having parameters set to initialize decrypter
   * @throws KSWToolkitException
   */
  public AESHandler decryptSessionKey(DecryptSessionPayload sessionKeypayload) throws KSWToolkitException
  {
    return (AESHandler)new DecryptSessionKey().initPayload(sessionKeypayload).executeAction();
  }

  /**
   * This method decrypts a message and transfers the obtained payload into a KanzleiMessage object
   * 
   * @param messagePayload containing all information necessary to decrypt the message
   * @return the decrypted message
   * @throws KSWToolkitException
   */
  public KanzleiMessage decryptMessage(DecryptMessagePayload messagePayload) throws KSWToolkitException
  {
    return (KanzleiMessage)new DecryptMessage().initPayload(messagePayload).executeAction();
  }

  /**
   * This method encrypts a message prepared by the Kanzlei-Software
   * 
   * @param payload
   * @return encrypted message
   * @throws KSWToolkitException
   */
  public MessageRequestSoapDTO encryptMessage(EncryptMessagePayload payload) throws KSWToolkitException
  {
    return (MessageRequestSoapDTO)new EncryptMessage().initPayload(payload).executeAction();
  }

  /**
   * This method decrypts an obtained folder-overview object.
   * 
   * @param payload
   * @return a List of KanzleiMessage objects
   * @throws KSWToolkitException
   */
  public List<KanzleiMessage> decryptfolderOverview(DecryptFolderOverviewPayload payload) throws KSWToolkitException
  {
    // The list is cast without element checks. A mismatch in element type shows only when an
    // element is read.
    return (List<KanzleiMessage>)new DecryptFolderOverview().initPayload(payload).executeAction();
  }

  public MetaData getMetaData(GetMetaDataPayload payload) throws KSWToolkitException
  {
    return (MetaData)new GetMetaData().initPayload(payload).executeAction();
  }

  public File decryptAttachment(AttachmentPayload payload) throws KSWToolkitException
  {
    return (File)new DecryptAttachment().initPayload(payload).executeAction();
  }

  /**
   * Use this method to sign an attachment already prepared by the toolkit.
   * 
   * @param payload
   * @return the resulting files
   * @throws KSWToolkitException
   */
  public List<File> signAttachment(AttachmentPayload payload) throws KSWToolkitException
  {
    return (List<File>)new SignAttachment().initPayload(payload).executeAction();
  }

  public ProcessCardSoapDTO decryptProcessCard(ProcessCardPayload payload) throws KSWToolkitException
  {
    return (ProcessCardSoapDTO)new DecryptProcessCard().initPayload(payload).executeAction();
  }

  public SignedPrivilegeSoapDTO addSignedPrivilege(SignPrivilegePayload payload) throws KSWToolkitException
  {
    return (SignedPrivilegeSoapDTO)new AddSignRight().initPayload(payload).executeAction();
  }
  
  public KanzleiVerificationResult verifyMessage(VerifyMessagePayload payload) throws KSWToolkitException
  {
    return (KanzleiVerificationResult)new VerifyMessage().initPayload(payload).executeAction();
  }
  
  public KanzleiVerificationResult verifyAttachment(VerifyAttachmentPayload payload) throws KSWToolkitException
  {
    return (KanzleiVerificationResult)new VerifyAttachment().initPayload(payload).executeAction();
  }

  /**
   * Use this method to set the manufacturer configuration for the KSW.
   * 
   * @param kswManufacturerConfig KSW manufacturer configurations.
   */
  public void setKSWManufacturerConfig(ManufacturerConfigDTO[] kswManufacturerConfig)
  {
    // The array is passed to the shared context as given.
    BeaToolkitContext.getInstance().setKswManufacturerConfig(kswManufacturerConfig);
  }

  /**
   * Use this method to receive the saved manufacturer configuration for the KSW.
   * 
   * @return KSW manufacturer configurations.
   */
  public ManufacturerConfigDTO[] getKSWManufacturerConfig()
  {
    return BeaToolkitContext.getInstance().getKswManufacturerConfig();
  }

  /**
   * Use this method to receive the saved manufacturer configuration for the KSW-Toolkit.
   * 
   * @return KSW-Toolkit manufacturer configuration.
   */
  public ManufacturerConfigDTO getKSWToolkitManufacturerConfig()
  {
    return BeaToolkitContext.getInstance().getBeAClientManufacturerConfig();
  }

  /**
   * This method receives the version of the Toolkit
   * 
   * @return String containing the actual version of the Toolkit
   */
  public static String getComponentVersion()
  {
    return Version.getComponentVersion();
  }

  /**
   * Use this method to set the hash algorithm to be used for attachments.
   * 
   * @param attachmentHashAlgorithm The hash algorithm to be used.
   */
  public void setAttachmentHashAlgorithm(String attachmentHashAlgorithm)
  {
    BeaToolkitContext.getInstance().setAttachmentHashAlgorithm(attachmentHashAlgorithm);
  }

  /**
   * This method receives the hash algorithm used by the Toolkit for attachments
   * 
   * @return String containing the actual hash algorithm for attachments
   */
  public String getAttachmentHashAlgorithm()
  {
    return BeaToolkitContext.getInstance().getAttachmentHashAlgorithm();
  }

  /**
   * Use this method to set all attributes from GetConfigurationResponse.
   * <p>
   * <div class="BasicCode"> <strong>Required Fields are:</strong><br>
   * <ul>
   * <li>GetConfigurationResponse.getAuthentConfiguration().getAsymmetricMessageAlgorithm()</li>
   * <li>GetConfigurationResponse.getAuthentConfiguration().getAsymmetricSessionKeyAlgorithm()</li>
   * <li>GetConfigurationResponse.getAuthentConfiguration().getSignatureScheme()</li>
   * <li>GetConfigurationResponse.getAuthentConfiguration().getSymmetricSubjectEncryption()</li>
   * <li>GetConfigurationResponse.getAuthentConfiguration().getSigAlgorithm()</li>
   * </ul>
   * </div>
   * </p>
   * 
   * @param configuration The encryption configuration
   */
  public void setEncryptionConfiguration(GetConfigurationResponse configuration)
  {
    // Each algorithm is validated before it is stored in the shared context. If a later check
    // throws, the values already set before it remain in place. A null configuration or authent
    // configuration gives a NullPointerException before anything is stored.
    String asymmetricMessageAlgorithm = configuration.getAuthentConfiguration().getAsymmetricMessageAlgorithm();
    ConfigurationValidator.checkAsymmetricMessageAlgorithm(asymmetricMessageAlgorithm);
    BeaToolkitContext.getInstance().setAsymmetricMessageAlgorithmJCEJCA(asymmetricMessageAlgorithm);

    String asymmetricSessionKeyAlgorithm =
                                         configuration.getAuthentConfiguration().getAsymmetricSessionKeyAlgorithm();
    ConfigurationValidator.checkAsymmetricSessionKeyAlgorithm(asymmetricSessionKeyAlgorithm);
    BeaToolkitContext.getInstance().setAsymmetricSessionKeyAlgorithmJCEJCA(asymmetricSessionKeyAlgorithm);

    String signatureScheme = configuration.getAuthentConfiguration().getSignatureScheme();
    ConfigurationValidator.checkSignatureScheme(signatureScheme);
    BeaToolkitContext.getInstance().setSignatureSchemeJCEJCA(signatureScheme);

    String symmetricAuthentEncryption =
                                      configuration.getAuthentConfiguration().getSymmetricSubjectEncryption();
    // The value comes from getSymmetricSubjectEncryption but is validated as the symmetric authent
    // encryption.
    ConfigurationValidator.checkSymmetricAuthentEncryption(symmetricAuthentEncryption);
    BeaToolkitContext.getInstance().setSymmetricSubjectEncryption(symmetricAuthentEncryption);

    String sigAlgorithm = configuration.getAuthentConfiguration().getSigAlgorithm();
    ConfigurationValidator.checkSignatureDigestAlgorithm(sigAlgorithm);
    BeaToolkitContext.getInstance().setSignatureDigestAlgorithm(sigAlgorithm);
  }

  /**
   * Use this method to set the beA manufacturer configuration from the given server configuration, unless it is
   * already set.
   * 
   * @param configuration the server configuration.
   * @throws IllegalArgumentException if no beA manufacturer configuration is set yet and configuration is null
   */
  public void setBeaManufacturerConfig(GetConfigurationResponse configuration)
  {
    // The first configuration stored wins. Later calls change nothing, even with different data,
    // and may then pass null without error. While nothing is stored yet, null is rejected.
    if (BeaToolkitContext.getInstance().getBeAManufacturerConfig() == null)
    {
      if (configuration == null)
      {
        throw new IllegalArgumentException("GetConfigurationResponse object must not be null.");
      }

      // All three fields come from the same authent configuration. A null authent configuration
      // gives a NullPointerException and leaves the context unchanged.
      BeaToolkitContext.getInstance()
                       .setBeAManufacturerConfig(new ManufacturerConfigDTO(configuration.getAuthentConfiguration()
                                                                                        .getProductNameAndVersion(),
                                                                           configuration.getAuthentConfiguration()
                                                                                        .getProducer(),
                                                                           configuration.getAuthentConfiguration()
                                                                                        .getRegistrationId()));
    }
  }
}

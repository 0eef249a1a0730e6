/*
 * Holds server and message-handling settings in a static map keyed by ConfigurationEnum, filled by
 * init from two communicator loads for a session. getInstance creates the instance on first use,
 * which runs init at once. Later lookups call init again, with the toolkit context's session ID,
 * whenever the requested key has no value. A BeaException during loading is only logged and leaves
 * the map unchanged, so the missing keys keep triggering reloads on later lookups.
 */
package de.drariren.bea.clientSecurity.util;

import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.VerificationConfigDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.exceptions.BeaException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Configuration
{

  private static final Logger LOG = LogManager.getLogger(Configuration.class);

  /**
   * Static, so values outlive any one instance; synchronizedMap makes each single get and put
   * atomic.
   */
  private static final Map<ConfigurationEnum, Object> CONFIG_CACHE = Collections.synchronizedMap(new HashMap<ConfigurationEnum, Object>());

  private static AtomicReference<Configuration> instance = new AtomicReference<>();

  /**
   * One key per cached setting; init fills each from one DTO getter, such as ATTACHMENT_SIZE from
   * getMaxAttachmentSizeInKB.
   */
  public enum ConfigurationEnum
  {
    SERVER_URL,
    SERVER_CERTIFICATE,
    ATTACHMENT_SIZE,
    ATTACHMENT_COUNT,
    ATTACHMENT_BLACKLIST,
    ATTACHMENT_HANDLING_NO_THREADS,
    ATTACHMENT_HANDLING_NO_RETRIES,
    ATTACHMENT_SIGNATURE_VERIFY_NO_THREADS,
    ATTACHMENT_CONTAINER_MAX_SIZE,
    ATTACHMENT_CONTAINER_MAX_NO_ITEMS,
    ATTACHMENT_THRESHOLD_BULK_LOGIC,
    ATTACHMENT_CRYPT_MAX_SINGLE_FILE_SIZE_KB_USING_MEMORY,
    ATTACHMENT_32BIT_MAX_SINGLE_FILE_SIZE_KB_RESTRICT_THREADS,
    ATTACHMENT_INCLUDE_ADDTIONAL_ATTACHMENT_BASE64_IN_OSCI_MESSAGE_FOR_VERIFY,
    ATTACHMENT_INCLUDE_ADDTIONAL_ATTACHMENT_BASE64_IN_OSCI_MESSAGE_FOR_EXPORT,
    MESSAGE_SENDING_IV_LENGTH
  }


  private Configuration(String sessionID)
  {
    init(sessionID);
  }


  /**
   * Once an instance exists, the sessionID passed here is ignored and the stored instance is
   * returned.
   */
  public static Configuration getInstance(String sessionID)
  {
    if (instance.get() == null)
    {
      instance.set(new Configuration(sessionID));
    }
    return instance.get();
  }


  /**
   * Both configs are loaded before any put, so if either load throws nothing is written; after
   * both succeed every key is overwritten, with null too when a DTO getter returns null.
   */
  private void init(String sessionID)
  {
    try
    {

      VerificationConfigDTO configDTO = CommunicatorFactory.getCommunicator().loadVerificationConfig(sessionID);
      MessageConfigurationDTO messageConfigDTO = CommunicatorFactory.getCommunicator().loadMessageConfig(sessionID);

      CONFIG_CACHE.put(ConfigurationEnum.SERVER_URL, configDTO.getServerURL());
      CONFIG_CACHE.put(ConfigurationEnum.SERVER_CERTIFICATE, configDTO.getServerSignatureCertificate());

      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_BLACKLIST, messageConfigDTO.getAttachmentExtensionBlacklist());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_COUNT, messageConfigDTO.getMaxAttachmentCount());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_SIZE, messageConfigDTO.getMaxAttachmentSizeInKB());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_HANDLING_NO_THREADS,
                        messageConfigDTO.getAttachmentHandlingNoThreads());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_HANDLING_NO_RETRIES,
                        messageConfigDTO.getAttachmentHandlingNoRetries());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_SIGNATURE_VERIFY_NO_THREADS,
                        messageConfigDTO.getAttachmentSignatureVerifyNoThreads());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_CONTAINER_MAX_SIZE,
                        messageConfigDTO.getMaxSizeAttachmentsPerContainerKB());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_CONTAINER_MAX_NO_ITEMS,
                        messageConfigDTO.getMaxNoAttachmentsPerContainer());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_THRESHOLD_BULK_LOGIC,
                        messageConfigDTO.getThresholdForAttachmentBulkLogic());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_CRYPT_MAX_SINGLE_FILE_SIZE_KB_USING_MEMORY,
                        messageConfigDTO.getMaxFileSizeKBCryptInPureMemory());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_32BIT_MAX_SINGLE_FILE_SIZE_KB_RESTRICT_THREADS,
                        messageConfigDTO.getMaxFileSizeKBRestrictThreadsFor32Bit());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_INCLUDE_ADDTIONAL_ATTACHMENT_BASE64_IN_OSCI_MESSAGE_FOR_EXPORT, messageConfigDTO.isClientIncludeAdditionalAttachmentBase64InOSCIMessageForExport());
      CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_INCLUDE_ADDTIONAL_ATTACHMENT_BASE64_IN_OSCI_MESSAGE_FOR_VERIFY, messageConfigDTO.isClientIncludeAdditionalAttachmentBase64InOSCIMessageForVerify());
      CONFIG_CACHE.put(ConfigurationEnum.MESSAGE_SENDING_IV_LENGTH, messageConfigDTO.getInitializationVectorLengthForSendingMessages());

    }
    catch (BeaException e)
    {
      // Callers then get null from getConfiguration for keys that were never filled.
      LOG.error("Error reading Configuration!", e);
    }
  }

  /**
   * A null value counts as missing and triggers a full init with the context's session ID, not the
   * one given to getInstance; if the server returns null for a key, every lookup of that key
   * reloads both configs.
   */
  public Object getConfiguration(ConfigurationEnum key)
  {
    if (CONFIG_CACHE.get(key) == null)
    {
      init(BeaToolkitContext.getInstance().getSessionID());
    }
    return CONFIG_CACHE.get(key);
  }

  /**
   * The cast is unchecked and cls serves only to infer T; asking for a key whose stored value is
   * an Integer with String.class compiles, and the ClassCastException appears only where the
   * caller uses the result as a String.
   */
  public <T> T getConfiguration(ConfigurationEnum key, Class<T> cls)
  {
    if (CONFIG_CACHE.get(key) == null)
    {
      init(BeaToolkitContext.getInstance().getSessionID());
    }
    return (T)CONFIG_CACHE.get(key);
  }

}

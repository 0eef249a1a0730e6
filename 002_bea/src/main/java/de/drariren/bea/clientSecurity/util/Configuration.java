/*
 * Fetches verification and message settings from the server through the communicator and keeps
 * them in one static map, behind a lazily created single instance. Each lookup reads that map and,
 * when the requested key has no value, reloads all five settings before reading it again. Values
 * are stored as plain objects, so callers cast them to the type the DTO getter returned.
 */
package de.drariren.bea.clientSecurity.util;

import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.VerificationConfigDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.exceptions.BeaException;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Configuration
{
	private static final Logger LOG = LogManager.getLogger(Configuration.class);
	
	private static Configuration INSTANCE;
	
	private final static Map<ConfigurationEnum, Object> CONFIG_CACHE = new HashMap<ConfigurationEnum, Object>();
	
	/**
	 * Only the first call creates the instance and uses its session id; every later call returns
	 * that same instance and ignores the argument.
	 */
	public static Configuration getInstance(String sessionId)
	{
		if(INSTANCE == null)
		{
			INSTANCE = new Configuration(sessionId);
		}
		return INSTANCE;
	}
	
	private Configuration(String sessionId)
	{
		init(sessionId);
	}
	
	private void init(String sessionId)
	{
		// Both DTOs are loaded before anything is put, so a failing load leaves the map exactly as
		// it was.
		try
		{
			VerificationConfigDTO configDTO = CommunicatorFactory.getCommunicator().loadVerificationConfig(sessionId);
			MessageConfigurationDTO messageConfigDTO = CommunicatorFactory.getCommunicator().loadMessageConfig(sessionId);
			
			CONFIG_CACHE.put(ConfigurationEnum.SERVER_URL, configDTO.getServerURL());
			CONFIG_CACHE.put(ConfigurationEnum.SERVER_CERTIFICATE, configDTO.getServerSignatureCertificate());
			CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_BLACKLIST, messageConfigDTO.getAttachmentExtensionBlacklist());
			CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_COUNT, messageConfigDTO.getMaxAttachmentCount());
			CONFIG_CACHE.put(ConfigurationEnum.ATTACHMENT_SIZE, messageConfigDTO.getMaxAttachmentSizeInKB());
		}
		catch(BeaException e)
		{
			// On failure the map keeps earlier values, or stays empty on the first run, and the
			// matching lookup returns null.
			LOG.error("Error reading Configuration!", e);
		}
	}
	
	public Object getConfiguration(ConfigurationEnum key)
	{
		// A missing key or a key stored with a null value triggers a full reload, using the
		// context's current session id rather than the one given to getInstance.
		if(CONFIG_CACHE.get(key) == null)
		{
			init(BeaToolkitContext.getInstance().getSessionID());
		}
		return CONFIG_CACHE.get(key);
	}
	
	public static enum ConfigurationEnum
	{
		SERVER_URL, SERVER_CERTIFICATE, ATTACHMENT_SIZE, ATTACHMENT_COUNT, ATTACHMENT_BLACKLIST
	}
}

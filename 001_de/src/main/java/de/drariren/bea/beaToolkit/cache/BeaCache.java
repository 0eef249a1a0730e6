package de.drariren.bea.beaToolkit.cache;

import de.dalrefen.gov2.jca_provider.CipherPINInputCancelledException;
import de.dalrefen.gov2.jca_provider.CipherRetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.CipherWrongPINException;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.SessionKeyDTO;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.crypto.handler.RSAHandler;
import de.drariren.bea.beaToolkit.crypto.handler.smartcard.RSAHandlerSmartcard;
import de.drariren.bea.beaToolkit.crypto.handler.softkey.RSAHandlerP12;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.exceptions.BeaCancelledByUserException;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.beaToolkit.exceptions.BeaRetryCounterExpiredException;
import de.drariren.bea.beaToolkit.exceptions.WrongPinException;
import de.drariren.bea.beaToolkit.logging.BeaServerLogger;
import de.drariren.bea.beaToolkit.ui.ConfirmKey;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.IDialogFactory;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.util.McardErrorCodeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.scene.control.Alert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Per-session state: crypto handlers, decrypted session key, safe id, cached messages and
 * attachments, and blocked message ids.
 */
public class BeaCache {

	private static final Logger LOG = LogManager.getLogger(BeaCache.class);

	private final AttachmentCache attachmentCache = new AttachmentCache();

	/**
	 * setBlocked and isBlocked are synchronized as well.
	 */
	private final Set<Long> messagesBlocked = Collections.synchronizedSet(new HashSet<>());

	/**
	 * the aes handler associated with the instance, that manages the current
	 * session.
	 */
	protected AESHandler aesHandler;

	/**
	 * the rsa handler associated with the instance, that manages the current
	 * session.
	 */
	protected RSAHandler rsaHandler;

	/**
	 * the id of the current session.
	 */
	private String sessionId;

	/**
	 * the current safe Id for the session.
	 */
	private String safeID;

	/**
	 * the session key for the current session
	 */
	private byte[] currentSessionKey;

	private LocalCryptoInformation currentCryptoInformation;

	/**
	 * maps message ids to messages.
	 */
	private Map<Long, MessageDTO> messageCache = new HashMap<>();

	/**
	 * Skips crypto initialisation, so both handlers may be null. SessionCache uses this for test
	 * and simple entries.
	 */
	protected BeaCache(String sessionId, RSAHandler rsaHandler, AESHandler aesHandler) {
		this.sessionId = sessionId;
		this.aesHandler = aesHandler;
		this.rsaHandler = rsaHandler;
	}

	/**
	 * Creates the cache and initializes the crypto handlers for the session. If
	 * no crypto information is given and local dialogs are used, the user is
	 * asked to choose a certificate.
	 * 
	 * @param sessionId
	 * 
	 * @throws BeaException
	 */
	protected BeaCache(String sessionId, SessionKeyDTO sessionKeyDTO,
			LocalCryptoInformation cryptoInformation, boolean useLocalDialogs) throws BeaException {
		// Must be set before initializeCryptoForSession, which asks the user for a certificate
		// only while this is null.
		this.sessionId = sessionId;
		currentCryptoInformation = cryptoInformation;

		initializeCryptoForSession(sessionId, sessionKeyDTO, useLocalDialogs);
	}

	public void initializeCryptoForSession(String sessionId,
			SessionKeyDTO sessionKeyDTO, boolean useLocalDialogs) throws BeaException {
		final IDialogFactory dialogFactory = DialogFactory.getInstance();

		// Only with local dialogs is the user asked. Without them, missing crypto information ends
		// at once in BeaCancelledByUserException.
		if (currentCryptoInformation == null && useLocalDialogs) {
			currentCryptoInformation = (LocalCryptoInformation) dialogFactory
					.showCryptoSelectionDialog(CalledFromActionEnum.INIT_CRYPTO, sessionId, true, true).getResult();
		}

		try {
			if (currentCryptoInformation == null) {

				// Throw an exception telling that the user did not choose a certificate.
				throw new BeaCancelledByUserException();
			}

			initCryptoHandlers(sessionKeyDTO, useLocalDialogs);
			// safeID is set only after both handlers are built. On failure it keeps its previous
			// value.
			safeID = sessionKeyDTO.getSafeId();

		} catch (CipherPINInputCancelledException cancelException) {
			LOG.error(cancelException.toString(), cancelException);

			// The alert is shown only locally. Both modes end with a cancellation.
			if (useLocalDialogs) {
				final WarningKey warningKey = McardErrorCodeUtil.getWarningKey(cancelException.getErrorCode());
				dialogFactory.popAlert(warningKey, Alert.AlertType.ERROR);
			}
			// Throw an exception telling that the user cancelled the PIN input.
			throw new BeaCancelledByUserException();

		} catch (CipherRetryCounterExpiredException retryExpiredException) {
			LOG.error(retryExpiredException.toString(), retryExpiredException);

			// Local callers get a cancellation after the alert. Others get
			// BeaRetryCounterExpiredException wrapping the cause.
			if (useLocalDialogs) {
				final WarningKey warningKey = McardErrorCodeUtil.getWarningKey(retryExpiredException.getErrorCode());
				dialogFactory.popAlert(warningKey, Alert.AlertType.ERROR);

				throw new BeaCancelledByUserException();
			} else {
				throw new BeaRetryCounterExpiredException(retryExpiredException);
			}

		} catch (GeneralSecurityException | SecurityException | IllegalStateException | InvalidCipherTextException
				| UnsupportedEncodingException ex) {

			LOG.error(ex.toString(), ex);

			ConfirmKey msg = ConfirmKey.BEACACHE_ERROR_WRONG_KEY_MSG;

			if (useLocalDialogs) {
				// UnsupportedEncodingException is an IOException, so locally it is reported as
				// server unreachable rather than as a wrong key.
				if (ex instanceof IOException) {					
					msg = ConfirmKey.BEACACHE_ERROR_SERVER_UNREACHABLE_MSG;
				}	
				
				LOG.error(msg.toString());

				DialogResult result = dialogFactory.popConfirmationAlertOkCancel(msg, Alert.AlertType.ERROR);
				// OK clears the crypto information, so the recursive call shows the certificate
				// selection again. Cancel ends with a cancellation.
				if (result.getReason() == DialogResult.Reason.CMD_OK) {
					currentCryptoInformation = null;
					initializeCryptoForSession(sessionId, sessionKeyDTO, useLocalDialogs);
				} else {
					throw new BeaCancelledByUserException();
				}
			} else {

				// Without local dialogs a wrong PIN is reported at once. Any other error is
				// reported with its cause.
				if (ex instanceof CipherWrongPINException) {
					throw new WrongPinException();
				} else {
					
					// Report the failed initialization without user interaction.
					throw new IllegalStateException("Crypto initialization failed", ex);
				}
			}
		}
	}

	/**
	 * Initializes the rsaHandler and aesHandler objects using the given response
	 * object.
	 * 
	 * @param response the response object of an initialization request.
	 * @throws GeneralSecurityException
	 * @throws InvalidCipherTextException
	 * @throws BeaCancelledByUserException
	 * @throws UnsupportedEncodingException
	 */
	protected void initCryptoHandlers(SessionKeyDTO response, boolean useLocalErrorDialogs)
			throws GeneralSecurityException, InvalidCipherTextException,
			BeaCancelledByUserException, UnsupportedEncodingException {

		// Cleared first, so if the handler constructor throws, no handler from an earlier
		// initialisation remains.
		rsaHandler = null;
		if (currentCryptoInformation.isSmartcard()) {
			rsaHandler = new RSAHandlerSmartcard(currentCryptoInformation, useLocalErrorDialogs);
		} else {
			rsaHandler = new RSAHandlerP12(currentCryptoInformation);
		}
		setRsaHandler(rsaHandler);

		final CipherWorker cipherWorker = currentCryptoInformation.getCipherWorker();
		// This key is used only for the performance log entry. Decryption itself goes through
		// rsaHandler.
		Key certKey = cipherWorker.getKeyStore()
				.getKey(currentCryptoInformation.getCryptoAlias(), cipherWorker.getPassword());

		Instant timestampBeforeDecryption = Instant.now();

		currentSessionKey = rsaHandler.decrypt(response.getSessionKey());
		BeaServerLogger.getInstance().writeToInfoLogIfEncryptionAndDecryptionFeatureToggleActive(
				getSessionId(),
				BeaServerLogger.getInstance().createLogEntryForPerformanceCheck(
						"RSA decryption of session key", certKey, timestampBeforeDecryption, Instant.now()));

		// A null result from decrypt is treated as the user cancelling PIN entry. aesHandler then
		// keeps its previous value.
		if (currentSessionKey == null) {
			throw new BeaCancelledByUserException("Benutzer hat die PIN-Eingabe abgebrochen!");
		}

		aesHandler = new AESHandler(currentSessionKey);
		setAesHandler(aesHandler);
	}

	public synchronized AESHandler getAesHandler() {
		return aesHandler;
	}

	public synchronized void setAesHandler(AESHandler aesHandler) {
		this.aesHandler = aesHandler;
	}

	/** @return the sessionId */
	public String getSessionId() {
		return sessionId;
	}

	public void setRsaHandler(RSAHandler rsaHandler) {
		this.rsaHandler = rsaHandler;
	}

	/**
	 * Add the contents of a MessageDTO. Use the MessageDTO to obtain the messageID.
	 * 
	 * @param dto
	 */
	public void putMessage(final MessageDTO dto) {
		// A later message with the same id replaces the earlier one.
		messageCache.put(dto.getMessageId(), dto);
	}

	/**
	 * True only if a message was stored under this key.
	 */
	public boolean removeMessage(final Long key) {
		return messageCache.remove(key) != null;
	}

	public MessageDTO getMessage(final Long id) {
		return messageCache.get(id);
	}

	public AttachmentCache getAttachmentCache() {
		return attachmentCache;
	}

	public String getSafeID() {
		return safeID;
	}

	/**
	 * Returns the stored array itself, so changes by the caller alter the key held here.
	 */
	public byte[] getCurrentSessionKey() {
		return currentSessionKey;
	}

	/**
	 * Blocks the access to this message when called with true, unblocks it
	 * otherwise.
	 * 
	 * @param messageId
	 * @param blocked
	 */
	public synchronized void setBlocked(Long messageId, boolean blocked) {
		// Adding an already blocked id or removing an unblocked one has no effect.
		LOG.info("set: " + blocked);
		if (blocked) {
			messagesBlocked.add(messageId);
		} else {
			messagesBlocked.remove(messageId);
		}
	}

	/**
	 * Checks whether the access to this message is currently blocked.
	 * 
	 * @param messageId
	 * @return true if the message is blocked, false otherwise
	 */
	public synchronized boolean isBlocked(Long messageId) {
		LOG.info("size: " + messagesBlocked.size());
		return (messagesBlocked.contains(messageId));
	}

}

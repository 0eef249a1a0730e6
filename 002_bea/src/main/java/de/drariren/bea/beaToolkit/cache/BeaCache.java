/*
 * Holds the state of one logged-in session: the RSA handler built from the selected smartcard or
 * soft key, the session key it decrypts, the AES handler built from that key, the safe id, cached
 * messages by id, the attachment cache and the blocked message ids. The crypto constructor calls
 * initializeCryptoForSession, which asks the user for key material if none was given, builds both
 * handlers and offers a retry through dialogs on failure.
 */
package de.drariren.bea.beaToolkit.cache;

import de.dalrefen.gov2.jca_provider.CipherPINInputCancelledException;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.SessionKeyDTO;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.crypto.handler.RSAHandler;
import de.drariren.bea.beaToolkit.crypto.handler.smartcard.RSAHandlerSmartcard;
import de.drariren.bea.beaToolkit.crypto.handler.softkey.RSAHandlerP12;
import de.drariren.bea.beaToolkit.exceptions.BeaCancelledByUserException;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.beaToolkit.ui.ConfirmKey;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.WarningKey;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.scene.control.Alert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

public class BeaCache
{
  private static final Logger LOG = LogManager.getLogger(BeaCache.class);

  private String sessionId;

  private String safeID;

  private byte[] currentSessionKey;

  protected AESHandler aesHandler;

  protected RSAHandler rsaHandler;

  /**
   * Null means no key has been chosen yet; initializeCryptoForSession then opens the selection
   * dialog.
   */
  private LocalCryptoInformation currentCryptoInformation;

  private Map<Long, MessageDTO> messageCache = new HashMap<>();

  private final AttachmentCache attachmentCache = new AttachmentCache();

  /**
   * A synchronized set, additionally guarded by the synchronized setBlocked and isBlocked.
   */
  private final Set<Long> messagesBlocked = Collections.synchronizedSet(new HashSet<>());

  /**
   * Used only for testcases!
   *
   * @param sessionId
   * @param rsaHandler
   * @param aesHandler
   */
  protected BeaCache(String sessionId, RSAHandler rsaHandler, AESHandler aesHandler)
  {
    // Leaves the crypto information, session key and safe id null.
    this.sessionId = sessionId;
    this.aesHandler = aesHandler;
    this.rsaHandler = rsaHandler;
  }

  protected BeaCache(String sessionId, SessionKeyDTO sessionKeyDTO, LocalCryptoInformation cryptoInformation)
      throws BeaException
  {
    this.sessionId = sessionId;
    this.currentCryptoInformation = cryptoInformation;

    initializeCryptoForSession(sessionId, sessionKeyDTO);
  }

  /**
   * Sets up the crypto handlers for the session; on failure the user may retry with a newly selected key.
   *
   * @throws BeaException
   */
  public void initializeCryptoForSession(final String sessionId, SessionKeyDTO sessionKeyDTO)
      throws BeaException
  {
    if (this.currentCryptoInformation == null)
    {
      // The dialog runs in a new thread, and its result is cast to LocalCryptoInformation.
      currentCryptoInformation = (LocalCryptoInformation) DialogFactory.getInstance().showCryptoSelectionDialog(CalledFromActionEnum.INIT_CRYPTO, StartType.IN_NEW_THREAD,
                                                                                                                sessionId, true)
                                                                             .getResult();
    }

    try
    {
      // If there is still no crypto information, nothing is initialised and safeID stays
      // unchanged, without an exception.
      if (currentCryptoInformation != null)
      {
        initCryptoHandlers(sessionKeyDTO);

        safeID = sessionKeyDTO.getSafeId();
      }

    } catch (GeneralSecurityException | SecurityException
             | IllegalStateException | InvalidCipherTextException | UnsupportedEncodingException e)
    {
      LOG.error(e.toString(), e);

      ConfirmKey msg = ConfirmKey.BEACACHE_ERROR_WRONG_KEY_MSG;

      // A cancelled PIN entry ends the setup at once with BeaCancelledByUserException instead of
      // offering a retry.
      if (e instanceof CipherPINInputCancelledException)
      {
        DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.BEACACHE_ALERT_PIN_CANCELLED_MSG, Alert.AlertType.ERROR);
        throw new BeaCancelledByUserException();
      } else if (e instanceof IOException)
      {
        // UnsupportedEncodingException is an IOException too, so it also selects this message;
        // other failures keep the wrong-key message.
        msg = ConfirmKey.BEACACHE_ERROR_SERVER_UNREACHABLE_MSG;
      }

      LOG.error(msg.toString());

      DialogResult result = DialogFactory.getInstance().popConfirmationAlertOkCancel(StartType.IN_NEW_THREAD, msg, Alert.AlertType.ERROR);

      if (result.getReason() == DialogResult.Reason.CMD_OK)
      {
        // Clearing the crypto information makes the recursive call show the selection dialog
        // again, so each OK starts over with a freshly chosen key.
        currentCryptoInformation = null;
        initializeCryptoForSession(sessionId, sessionKeyDTO);
      } else
      {
        throw new BeaCancelledByUserException();
      }
    }
  }

  protected void initCryptoHandlers(SessionKeyDTO response)
      throws GeneralSecurityException, InvalidCipherTextException, BeaCancelledByUserException,
      UnsupportedEncodingException
  {
    // The RSA handler must exist before the session key can be decrypted, and the AES handler is
    // built from the decrypted key, so these steps must run in this order.
    rsaHandler = null;

    if (currentCryptoInformation.isSmartcard())
    {
      rsaHandler = new RSAHandlerSmartcard(currentCryptoInformation);
    } else
    {
      rsaHandler = new RSAHandlerP12(currentCryptoInformation);
    }
    setRsaHandler(rsaHandler);

    currentSessionKey = rsaHandler.decrypt(response.getSessionKey());

    // A null result from decrypt is treated as a cancelled PIN entry.
    if (currentSessionKey == null)
    {
      throw new BeaCancelledByUserException("Benutzer hat die PIN-Eingabe abgebrochen!");
    } else
    {
      aesHandler = new AESHandler(currentSessionKey);

      setAesHandler(aesHandler);
    }

  }

  public synchronized AESHandler getAesHandler()
  {
    return aesHandler;
  }

  public synchronized void setAesHandler(AESHandler aesHandler)
  {
    this.aesHandler = aesHandler;
  }

  public String getSessionId()
  {
    return sessionId;
  }

  public void setRsaHandler(RSAHandler rsaHandler)
  {
    this.rsaHandler = rsaHandler;
  }

  /**
   * Replaces any earlier message with the same id.
   */
  public void putMessage(MessageDTO dto)
  {
    messageCache.put(dto.getMessageId(), dto);
  }

  public boolean removeMessage(Long key)
  {
    // True only if a message was stored under the key.
    return messageCache.remove(key) != null;
  }

  public MessageDTO getMessage(Long id)
  {
    return messageCache.get(id);
  }

  public AttachmentCache getAttachmentCache()
  {
    // The same instance serves the whole session, so attachments persist across calls.
    return attachmentCache;
  }

  public String getSafeID()
  {
    return safeID;
  }

  public byte[] getCurrentSessionKey()
  {
    // Null until initCryptoHandlers has decrypted the key, for example always with the test
    // constructor.
    return currentSessionKey;
  }

  /**
   * Adding an already blocked id or removing an unblocked one has no effect.
   */
  public synchronized void setBlocked(Long messageId, boolean blocked)
  {
    LOG.info("set: " + blocked);
    if (blocked)
    {
      messagesBlocked.add(messageId);
    } else
    {
      messagesBlocked.remove(messageId);
    }
  }

  public synchronized boolean isBlocked(Long messageId)
  {
    LOG.info("size: " +messagesBlocked.size());
    return messagesBlocked.contains(messageId);
  }

}

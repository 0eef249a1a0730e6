package de.drariren.bea.beaToolkit.communication;

import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.AuthentConfigurationDTO;
import de.brak.bea.application.dto.rest.FolderOverviewDTO;
import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.JournalDTO;
import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.MessageExportDTO;
import de.brak.bea.application.dto.rest.ProcessCardListDTO;
import de.brak.bea.application.dto.rest.RecipientListDTO;
import de.brak.bea.application.dto.rest.SAMLRequestDTO;
import de.brak.bea.application.dto.rest.SAMLResponseDTO;
import de.brak.bea.application.dto.rest.SecurityTokenCheckDTO;
import de.brak.bea.application.dto.rest.SecurityTokenDTO;
import de.brak.bea.application.dto.rest.SessionKeyDTO;
import de.brak.bea.application.dto.rest.SignPrivilegeRequestDTO;
import de.brak.bea.application.dto.rest.SignedPrivilegeDTO;
import de.brak.bea.application.dto.rest.SpeedFileDTO;
import de.brak.bea.application.dto.rest.TicketDTO;
import de.brak.bea.application.dto.rest.UploadSpeedDTO;
import de.brak.bea.application.dto.rest.VerificationConfigDTO;
import de.brak.bea.application.dto.rest.VerificationResultDTO;
import de.drariren.bea.beaToolkit.exceptions.BeaException;

/**
 * Calls to the server API. Every method reports failures as BeaException, and benutzer is always
 * the id of the acting user.
 */
public interface Communicator
{

  /**
   * The argument order here is benutzer, then postfach, which is the reverse of
   * loadFolderOverview. Both are Strings, so swapping them still compiles.
   */
  SignPrivilegeRequestDTO loadSignPrivilegeRequest(String benutzer, String postfach) throws BeaException;

  AuthentConfigurationDTO loadAuthentConfiguration(String postfach) throws BeaException;

  VerificationConfigDTO loadVerificationConfig(String postfach) throws BeaException;

  MessageConfigurationDTO loadMessageConfig(String postfach) throws BeaException;

  /**
   * Läd alle Ordnerlisten
   * @param postfach name des Postfachs
   * @param benutzer id des Benutzer
   * @return alle Ordnernamen und deren Id
   * @throws BeaException Fehler
   */
  FolderOverviewDTO loadFolderOverview(String postfach, String benutzer) throws BeaException;

  /**
   * Läd die Message
   * @param messageId id der Message
   * @param benutzer id des Benutzer
   * @return Message
   * @throws BeaException Fehler
   */
  MessageDTO loadMessage(String messageId, String benutzer) throws BeaException;

  /**
   * Reads the export of one message for one user; saveMessageExport writes it.
   */
  MessageExportDTO loadMessageExport(String messageId, String benutzer) throws BeaException;

  /**
   * Speichert den MessageExport
   * @param messageExportDTO Export
   * @param messageId id der Message
   * @param benutzer id des Benutzer
   * @return Export
   * @throws BeaException Fehler
   */
  MessageExportDTO saveMessageExport(MessageExportDTO messageExportDTO, String messageId, String benutzer) throws BeaException;

  /**
   * Takes postfach, then benutzer, in the same order as loadFolderOverview.
   */
  RecipientListDTO getDistributionList(String postfach, String benutzer) throws BeaException;

  /**
   * Returns the certificate as raw bytes, not as a DTO.
   */
  byte[] loadCertificate(String id, String benutzer) throws BeaException;

  JournalDTO loadJournal(String messageId, String benutzer) throws BeaException;

  /**
   * Läd den sessionKey
   * @param code id des sessionKeys
   * @return sessionKey
   * @throws BeaException Fehler
   */
  SessionKeyDTO loadSessionKey(String code) throws BeaException;

  /**
   * Like loadSessionKey, this is keyed only by code and takes no benutzer.
   */
  SAMLRequestDTO loadSAMLRequest(String code) throws BeaException;

  /**
   * The server answers the SAML response with a SessionKeyDTO.
   */
  SessionKeyDTO saveSAMLResponse(SAMLResponseDTO samlResponseDTO, String benutzer) throws BeaException;

  /**
   * Writes the message-level result that getVerificationResult reads. The per-attachment variant
   * is updateAttachmentVerificationResult.
   */
  void updateVerificationResult(VerificationResultDTO verificationResultDTO, String messageId, String benutzer) throws BeaException;

  /**
   * Läd das VerificationResult
   *
   * @param messageId id der message
   * @param benutzer id des Benutzers
   * @return VerificationResult
   * @throws BeaException Fehler bei der ausführung
   */
  VerificationResultDTO getVerificationResult(String messageId, String benutzer) throws BeaException;

  /**
   * Läd die ticketlocation mit der mitgegebenen id.
   * @param id id der ticketLocation
   * @param benutzer id des Benutzer
   * @return ticketLocation mit id
   * @throws BeaException Fehler
   */
  TicketDTO loadTicket(String id, String benutzer) throws BeaException;

  AttachmentDTO loadAttachment(String messageId, String attachmentId, String benutzer) throws BeaException;

  ProcessCardListDTO loadProcessCards(String postfach, String benutzer) throws BeaException;

  /**
   * Unlike loadProcessCards, this takes no postfach.
   */
  void updateProcessCards(ProcessCardListDTO cards, String benutzer) throws BeaException;

  IdentityDTO loadIdentity(String id, String benutzer) throws BeaException;

  void addSecurityToken(SecurityTokenDTO securityTokenDTO, String benutzer) throws BeaException;

  /**
   * Überprüft ob die für eine Transaktion benötigten Sicherheitstoken vorhanden sind
   */
  SecurityTokenCheckDTO checkSecurityTokens(SecurityTokenCheckDTO securityTokenCheckDTO, String benutzer) throws BeaException;

  /**
   * Speichert die metaDaten einer Message
   * @param messageDTO beinhaltet die metaDaten
   * @param messageId id der Message
   * @param benutzer id des Benutzer
   * @throws BeaException Fehler
   */
  void updateMessageMetaData(MessageDTO messageDTO, String messageId, String benutzer) throws BeaException;

  /**
   * Speichert die Message zum Server
   * @param messageDTO zu speichernde Nachricht
   * @throws BeaException Fehler bei Ausführung
   */
  void updateMessage(MessageDTO messageDTO, String benutzer, String postfach, MessageAction messageAction) throws BeaException;


  /**
   * Adds a new attachment, while updateAttachment replaces the one named by attachmentId.
   */
  void addAttachment(String messageId, AttachmentDTO attachmentDTO, String benutzer) throws BeaException;

  void updateAttachment(String messageId, String attachmentId, AttachmentDTO attachmentDTO, String benutzer) throws BeaException;

  void addSignedPrivilege(SignedPrivilegeDTO signedPrivilegeDTO, String benutzer) throws BeaException;

  /**
   * journalKey names which event is entered in the journal for the message.
   */
  void sendMessageToJournal(String messageId, String benutzer, JournalKey journalKey) throws BeaException;



  void updateAttachmentVerificationResult(VerificationResultDTO verificationResultDTO, String messageId, String attachmentId, String benutzer) throws BeaException;

  /**
   * Läd die uploadSpeed von dem Server
   * @param benutzer id des benutzers
   * @return Upload-Geschwindigkeit
   * @throws BeaException Fehler
   */
  Double loadUploadSpeed(String benutzer) throws BeaException;

  /**
   * Speichert die UploadSpeed
   * @param uploadSpeedDTO UploadSpeed
   * @param benutzer id des Benutzers
   * @throws BeaException Fehler bei Ausführung
   */
  void saveUploadSpeed(UploadSpeedDTO uploadSpeedDTO, String benutzer) throws BeaException;

  /**
   * Speichert eine Datei auf dem Server ab
   * @param speedFileDTO DTO inkl. neuer Datei
   * @param benutzer id des Benutzers
   * @throws BeaException Fehler bei Ausführung
   */
  void saveUploadSpeedFile(SpeedFileDTO speedFileDTO, String benutzer) throws BeaException;

  /**
   * Art für das Speichern der Nachricht
   */
  enum MessageAction {
    /**
     * Passed to updateMessage to tell saving a message apart from sending it.
     */
    SAVE_MESSAGE, SEND_MESSAGE
  }

}

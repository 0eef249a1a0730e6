/*
 * Declares the operations a client uses to talk to the server: loading and saving messages,
 * attachments, journals, process cards, verification results, configuration and session data. Most
 * methods take a server URL plus an authentication token or session key, and most report failures
 * as BeaException. The interface fixes no call order and no shared state; any such rules belong to
 * the implementation. CommunicatorFactory holds a single shared instance of it.
 */
package de.drariren.bea.beaToolkit.communication;

import de.brak.bea.application.dto.rest.AttachmentContainerDTO;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.AuthConfigurationDTO;
import de.brak.bea.application.dto.rest.ClientSecurityLoginConfigurationDTO;
import de.brak.bea.application.dto.rest.CodelistDTO;
import de.brak.bea.application.dto.rest.FetchEgvpProcessCardDTO;
import de.brak.bea.application.dto.rest.FolderOverviewDTO;
import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.JournalDTO;
import de.brak.bea.application.dto.rest.LogEntriesDTO;
import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.MessageExportDTO;
import de.brak.bea.application.dto.rest.PostboxUserPermissionLightDTO;
import de.brak.bea.application.dto.rest.ProcessCardDTO;
import de.brak.bea.application.dto.rest.ProcessCardListDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.rest.RecipientListDTO;
import de.brak.bea.application.dto.rest.RegisterPostboxDTO;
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

import java.util.List;
import java.util.Map;

public interface Communicator {

  /**
   * Passed to updateMessage to pick which of its two actions, saving or sending, an update
   * performs; what each one does on the server is decided by the implementation.
   */
  enum MessageAction {
    SAVE_MESSAGE, SEND_MESSAGE
  }

  /**
   * Returns the certificate as a raw byte array; its encoding is left to the implementation.
   */
  byte[] loadCertificate(String url, String authToken) throws BeaException;

  /**
   * Loads the recipients from the server
   *
   * @param url The server
   * @param authToken The authentication token
   * @return A list of dtos representing the recipients for a user
   */
  RecipientListDTO getDistributionList(String url, String authToken) throws BeaException;

  /**
   * Loads the user data from the server
   *
   * @param baseUrl The server
   * @param authToken The authentication token
   * @return A wrapper which holds an identity DTO
   */
  IdentityDTO loadIdentity(String baseUrl, String authToken) throws BeaException;

  /**
   * Returns one AttachmentDTO, the type that AttachmentDtoToFile later turns into a local file.
   */
  AttachmentDTO loadAttachment(String url, String authToken, String messageId) throws BeaException;

  /**
   * Signature files come back as an AttachmentContainerDTO, the same container type that
   * addAttachments sends.
   */
  AttachmentContainerDTO loadSignatureFilesForAttachment(String baseUrl, String authToken,
      String attachmentId) throws BeaException;

  /**
   * Loads the unsigned user specific privileges from the server
   *
   * @param url The server
   * @param authToken The authentication token
   * @return A wrapper which holds the unsigned user specific privileges
   */
  SignPrivilegeRequestDTO loadSignPrivilegeRequest(String url, String authToken)
      throws BeaException;

  /**
   * Loads the ticket from the server
   *
   * @param url The server
   * @param authToken The authentication token
   * @return A wrapper which holds the ticket
   */
  TicketDTO loadTicket(String url, String authToken) throws BeaException;

  /**
   * Loads the session key from the server
   *
   * @param url The server
   * @return A wrapper which holds the session key
   */
  SessionKeyDTO loadSessionKey(String url) throws BeaException;

  /**
   * loadMessageWithVerificationCheck has the same parameters and return type, so callers choose
   * between the two by method alone.
   */
  MessageDTO loadMessage(String url, String authToken) throws BeaException;

  MessageDTO loadMessageWithVerificationCheck(final String url, final String authToken)
      throws BeaException;

  MessageExportDTO loadMessageExport(String url, String authToken) throws BeaException;

  /**
   * Unlike its neighbours, authToken comes before url here; both are Strings, so swapped arguments
   * still compile.
   */
  JournalDTO loadJournal(String authToken, String url) throws BeaException;

  FolderOverviewDTO loadFolderOverview(String url, String authToken) throws BeaException;

  /**
   * The three EGVP process card methods are tied together by the same messageReference; fetch and
   * exit also take a FetchEgvpProcessCardDTO.
   */
  ProcessCardDTO initDialogForEgvpProcessCard(String url, String authToken,
      String messageReference) throws BeaException;

  ProcessCardDTO fetchEgvpProcessCard(String url, String authToken, String messageReference,
      FetchEgvpProcessCardDTO fetchEgvpProcessCard) throws BeaException;

  void exitDialogForEgvpProcessCard(String url, String authToken, String messageReference,
      FetchEgvpProcessCardDTO fetchEgvpProcessCard) throws BeaException;

  ProcessCardListDTO loadProcessCards(String url, String authToken) throws BeaException;

  /**
   * This method and the two configuration loaders after it take only a token, so the server
   * address must be known to the implementation.
   */
  AuthConfigurationDTO loadAuthConfiguration(String authToken) throws BeaException;

  VerificationConfigDTO loadVerificationConfig(String authToken) throws BeaException;

  MessageConfigurationDTO loadMessageConfig(String authToken) throws BeaException;

  /**
   * The result is a boxed Double, so its type allows null, and a caller that unboxes it should
   * check first.
   */
  Double loadUploadSpeed(String url) throws BeaException;

  void addAttachment(String url, AttachmentDTO attachment, String authToken) throws BeaException;

  void addAttachments(String url, AttachmentContainerDTO attachments, String authToken)
      throws BeaException;

  /**
   * The DTO comes before the url here, the reverse of addAttachment.
   */
  void updateAttachment(AttachmentDTO attachment, String url, String authToken)
      throws BeaException;

  AttachmentDTO adaptExternalJusticeAttachment(String url, MessageDTO message, String authToken)
      throws BeaException;

  void addSecurityToken(SecurityTokenDTO token, String authToken) throws BeaException;

  void addSignedPrivilege(SignedPrivilegeDTO token, String authToken) throws BeaException;

  /**
   * This takes a user name and a JournalKey instead of a url and token, so the implementation has
   * to find the server on its own.
   */
  void sendMessageToJournal(String messageId, String benutzer, JournalKey journalKey) throws BeaException;

  /**
   * The map is keyed by Long, and a session key is passed where most methods take an auth token.
   */
  Map<Long, RecipientDTO> getMessageRecipientsAddresseesMap(MessageDTO messageDTO, String sessionKey)
      throws BeaException;

  void saveUploadSpeedFile(SpeedFileDTO speedFileDto, String authToken) throws BeaException;

  void saveUploadSpeed(UploadSpeedDTO uploadSpeedDto, String authToken) throws BeaException;

  SecurityTokenCheckDTO checkSecurityTokens(SecurityTokenCheckDTO tokenCheckDTO, String authToken)
      throws BeaException;

  MessageExportDTO saveMessageExport(MessageExportDTO exportDTO, String url, String authToken)
      throws BeaException;

  /**
   * Both saveCramData and loginOidc return a SessionKeyDTO, as loadSessionKey does.
   */
  SessionKeyDTO saveCramData(RegisterPostboxDTO registerPostboxData, String authToken)
      throws BeaException;

  SessionKeyDTO loginOidc(String authToken) throws BeaException;

  void updateVerificationResult(VerificationResultDTO verificationResult, String url,
      String authToken) throws BeaException;

  VerificationResultDTO getVerificationResult(String url, String authToken) throws BeaException;

  void updateProcessCards(ProcessCardListDTO processCard, String authToken) throws BeaException;

  void updateMessageMetaData(MessageDTO message, String url, String authToken) throws BeaException;

  /**
   * Uses a session key rather than an auth token, and the action argument selects save or send.
   */
  void updateMessage(MessageDTO message, String url, String sessionKey, MessageAction messageAction)
      throws BeaException;

  void updateAttachmentVerificationResult(VerificationResultDTO result, String url,
      String authToken, String referenceId) throws BeaException;

  void updateAttachmentVerificationResults(List<VerificationResultDTO> results, String url,
      String authToken) throws BeaException;

  List<CodelistDTO> getDynamicCodelists(String authToken) throws BeaException;

  List<MessageDTO> splitMultiRecipientMessage(MessageDTO originalMessage, String url,
      String authToken) throws BeaException;

  PostboxUserPermissionLightDTO getSpecialRolesForPostbox(String url, String authToken)
      throws BeaException;

  /**
   * Takes no arguments at all, so the server and credentials must come from the implementation.
   */
  ClientSecurityLoginConfigurationDTO getClientSecurityLoginConfigurationFromApplication()
      throws BeaException;

  void logInfoOnBeaServer(LogEntriesDTO logEntriesDTO, String sessionKey) throws BeaException;

  /**
   * Declares no BeaException, so an implementation may not throw a checked exception from it.
   */
  void checkUserRightsForConfidentialMessage(final String restServiceUrl,
      final String sessionKey);

}

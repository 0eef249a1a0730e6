/*
 * Adapts a KSWCommunicator, which offers only five backend calls, to the full Communicator
 * interface that the toolkit's shared code expects. loadCertificate, loadIdentity,
 * loadVerificationConfig, loadMessageConfig and checkSecurityTokens pass their arguments straight
 * to the wrapped object. Every other override throws a BeaException with the same fixed text and
 * never touches the delegate. loadMessageConfig also changes the result: it replaces unset numeric
 * settings with defaults and forces two export/verify flags on before returning it. The delegate
 * set in the constructor is the only state, so one instance can serve any number of sessions.
 */
package de.drariren.bea.kswtoolkit;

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
import de.drariren.bea.beaToolkit.communication.Communicator;
import de.drariren.bea.beaToolkit.communication.JournalKey;
import de.drariren.bea.beaToolkit.exceptions.BeaException;

import java.util.List;
import java.util.Map;

/**
 * Communicator that delegates the supported calls to a KSWCommunicator; all other calls throw a BeaException.
 */
public class KSWCommunicatorImpl implements Communicator
{
  /**
   * Set only by the constructor and never reassigned. Nothing checks it for null, so a null
   * delegate fails with a NullPointerException on the first forwarding call, not at construction.
   */
  private KSWCommunicator communicator;

  /**
   * Keeps the given reference as is, without copying or checking it. KSWToolkit.setCommunicator
   * builds one of these around the caller's communicator and registers it with
   * CommunicatorFactory.
   */
  public KSWCommunicatorImpl(KSWCommunicator communicator)
  {
    this.communicator = communicator;
  }

  @Override
  public byte[] loadCertificate(String certificateOwner, String sessionID) throws BeaException
  {
    // Passes both arguments through unchanged and returns the delegate's bytes as they are. A
    // BeaException from the delegate reaches the caller untouched.
    return communicator.loadCertificate(certificateOwner, sessionID);
  }

  @Override
  public IdentityDTO loadIdentity(String identityID, String sessionID) throws BeaException
  {
    // A plain pass-through with no caching, so each call reaches the delegate again, even for the
    // same identity and session.
    return communicator.loadIdentity(identityID, sessionID);
  }

  @Override
  public AttachmentDTO loadAttachment(String messageID, String attachmentID, String sessionID)
    throws BeaException
  {
    // Fails for any arguments, null included, because the arguments are never read. Code that
    // downloads attachments through the Communicator gets this exception instead of data.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public AttachmentContainerDTO loadSignatureFilesForAttachment(String messageId, String attachmentIds,
                                                                String sessionId)
    throws BeaException
  {
    // Like the single-attachment load, this throws before any argument is read.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public VerificationConfigDTO loadVerificationConfig(String sessionID) throws BeaException
  {
    // Returns the delegate's VerificationConfigDTO with no defaults added, unlike
    // loadMessageConfig below.
    return communicator.loadVerificationConfig(sessionID);
  }

  @Override
  public MessageConfigurationDTO loadMessageConfig(String sessionID) throws BeaException
  {
    // The settings below are written into the object the delegate returned, not into a copy, so
    // the delegate sees the changes if it keeps that object. A null result fails with a
    // NullPointerException at the first getter.
    MessageConfigurationDTO retVal = communicator.loadMessageConfig(sessionID);

    // Any value below 1, zero or negative, counts as unset and becomes the default; values of 1 or
    // more are kept. Example: if the delegate returns 0 retries and 4 threads, the result has 3
    // retries and still 4 threads.
    if (retVal.getAttachmentHandlingNoRetries() < 1)
    {
      retVal.setAttachmentHandlingNoRetries(3);
    }

    if (retVal.getAttachmentHandlingNoThreads() < 1)
    {
      // At least one worker thread for attachment handling, so a config with 0 threads still does
      // the work.
      retVal.setAttachmentHandlingNoThreads(1);
    }

    if (retVal.getAttachmentSignatureVerifyNoThreads() < 1)
    {
      // Signature checks on attachments also get at least one thread.
      retVal.setAttachmentSignatureVerifyNoThreads(1);
    }

    if (retVal.getMaxNoAttachmentsPerContainer() < 1)
    {
      // Limits each attachment container to 20 attachments when the backend gives no count.
      retVal.setMaxNoAttachmentsPerContainer(20);
    }

    if (retVal.getMaxSizeAttachmentsPerContainerKB() < 1)
    {
      // 20480 KB is 20 × 1024 KB. It applies only when the backend gives no size limit.
      retVal.setMaxSizeAttachmentsPerContainerKB(20480);
    }

    if (retVal.getThresholdForAttachmentBulkLogic() < 1)
    {
      // The attachment-count threshold for the bulk logic defaults to 10 when it is below 1.
      retVal.setThresholdForAttachmentBulkLogic(10);
    }

    // Both flags are set to true on every call, whatever the delegate sent. Unlike the numeric
    // fields, a false value from the backend is always overwritten.
    retVal.setClientIncludeAdditionalAttachmentBase64InOSCIMessageForExport(true);
    retVal.setClientIncludeAdditionalAttachmentBase64InOSCIMessageForVerify(true);

    if (retVal.getInitializationVectorLengthForSendingMessages() < 1)
    {
      // An IV length of 16 bytes is used for outgoing messages when the backend gives none. This
      // equals the AES block size.
      retVal.setInitializationVectorLengthForSendingMessages(16);
    }

    // The same instance the delegate returned, now holding the defaults above.
    return retVal;
  }

  @Override
  public SignPrivilegeRequestDTO loadSignPrivilegeRequest(String privilegeRequestID, String sessionID)
    throws BeaException
  {
    // Loading sign-privilege requests through the backend is not offered here, so this always
    // throws.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public TicketDTO loadTicket(String ticketID, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public SessionKeyDTO loadSessionKey(String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public MessageDTO loadMessage(String messageID, String sessionID) throws BeaException
  {
    // The message loads below, with or without a verification check or export, all throw the same
    // way.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public MessageDTO loadMessageWithVerificationCheck(String messageId, String sessionId) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public MessageExportDTO loadMessageExport(String messageID, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public JournalDTO loadJournal(String messageID, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public FolderOverviewDTO loadFolderOverview(String messageIDs, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public ProcessCardDTO initDialogForEgvpProcessCard(String messageId, String processCardId, String sessionId)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  /**
   * The EGVP process-card dialog methods (init, fetch, exit) all throw before they read any
   * argument or parameter object.
   */
  @Override
  public ProcessCardDTO fetchEgvpProcessCard(String messageID,
                                             String processCardID,
                                             String sessionID,
                                             FetchEgvpProcessCardDTO parameters)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void exitDialogForEgvpProcessCard(String messageId,
                                           String processCardID,
                                           String sessionId,
                                           FetchEgvpProcessCardDTO parameters)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public ProcessCardListDTO loadProcessCards(String messageIDs, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public AuthConfigurationDTO loadAuthConfiguration(String sessionID) throws BeaException
  {
    // The auth configuration and upload speed cannot be fetched this way; both calls throw.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public Double loadUploadSpeed(String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void addAttachment(String messageID, AttachmentDTO attachment, String sessionID) throws BeaException
  {
    // Write operations are refused in the same way: adding one or many attachments, tokens and
    // privileges, and the journal and upload-speed saves.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void addAttachments(String messageID, AttachmentContainerDTO attachments, String sessionID)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public AttachmentDTO adaptExternalJusticeAttachment(String messageID, MessageDTO messageDTO, String sessionID)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public Map<Long, RecipientDTO> getMessageRecipientsAddresseesMap(MessageDTO messageDTO, String sessonID)
    throws BeaException
  {
    // Throws before the map is built, so callers get no partial result.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void addSecurityToken(SecurityTokenDTO securityToken, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void addSignedPrivilege(SignedPrivilegeDTO signedPrivilege, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void sendMessageToJournal(String messageID, String sessionID, JournalKey journalKey)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void saveUploadSpeedFile(SpeedFileDTO speedFile, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void saveUploadSpeed(UploadSpeedDTO uploadSpeed, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public SecurityTokenCheckDTO checkSecurityTokens(SecurityTokenCheckDTO securityTokenCheck,
                                                   String sessionID)
    throws BeaException
  {
    // The only write-like call that is passed on: the delegate's SecurityTokenCheckDTO is returned
    // as is, without defaults.
    return communicator.checkSecurityTokens(securityTokenCheck, sessionID);
  }

  @Override
  public MessageExportDTO saveMessageExport(MessageExportDTO messageExport, String messageID, String sessionID)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public SessionKeyDTO saveCramData(RegisterPostboxDTO registerPostboxDTO, String sessionID)
    throws BeaException
  {
    // Both session setups, CRAM registration and OIDC login, throw here. A session therefore has
    // to come from outside this class.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public SessionKeyDTO loginOidc(String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void updateVerificationResult(VerificationResultDTO verificationResult,
                                       String messageID,
                                       String sessionID)
    throws BeaException
  {
    // The verification-result and message update calls below all throw without contacting the
    // delegate.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void updateProcessCards(ProcessCardListDTO processCardList, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void updateMessageMetaData(MessageDTO message, String messageID, String sessionID)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void updateMessage(MessageDTO message, String messageID, String sessionID, MessageAction action)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void updateAttachmentVerificationResult(VerificationResultDTO verificationResult,
                                                 String messageID,
                                                 String attachmentID,
                                                 String sessionID)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void updateAttachmentVerificationResults(List<VerificationResultDTO> verificationResults,
                                                  String messageID,
                                                  String sessionID)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public List<CodelistDTO> getDynamicCodelists(String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  /**
   * Splitting multi-recipient messages is not offered, so the given message is never read.
   */
  @Override
  public List<MessageDTO> splitMultiRecipientMessage(MessageDTO messageDTO,
                                                     String messageID,
                                                     String sessionID)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public PostboxUserPermissionLightDTO getSpecialRolesForPostbox(String postboxSafeID, String sessionID)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public ClientSecurityLoginConfigurationDTO getClientSecurityLoginConfigurationFromApplication()
    throws BeaException
  {
    // Takes no session, yet it throws in the same way as the others.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public VerificationResultDTO getVerificationResult(String messageID, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public RecipientListDTO getDistributionList(String distID, String sessionID) throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void updateAttachment(AttachmentDTO attachment, String messageID, String sessionID)
    throws BeaException
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void logInfoOnBeaServer(LogEntriesDTO logging, String sessionID) throws BeaException
  {
    // Log entries are not sent to the server through this class; callers get the exception.
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

  @Override
  public void checkUserRightsForConfidentialMessage(String restServiceUrl, String sessionID)
  {
    throw new BeaException("Not IMPLEMENTED in KSW");
  }

}

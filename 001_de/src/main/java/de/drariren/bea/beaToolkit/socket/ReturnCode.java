/*
 * Defines a fixed set of status constants, each bound to an event name string that toString
 * returns in place of the constant's own name. Lombok generates the constructor that takes that
 * string and a getter for it, so getEventName and toString give the same value. Comments group the
 * constants into attachment, message, system data, overview, session and error kinds. The strings
 * are free text and need not follow the constant name: ATTACHMENT_LOADED maps to "AttachmentLoad".
 */
package de.drariren.bea.beaToolkit.socket;

import com.google.errorprone.annotations.Immutable;

import javax.annotation.Nonnull;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Error Prone's immutability check can accept this enum because its only field is a final String.
 */
@Immutable
@RequiredArgsConstructor
@Getter
public enum ReturnCode
{
  // attachment handling
  ATTACHMENT_LOADED("AttachmentLoad"),

  ATTACHMENT_SAVED("AttachmentSaveAs"),

  ATTACHMENT_ADDED("AttachmentAdded"),

  ATTACHMENT_ADDED_DURING_FORWARD("AttachmentAddedDuringForward"),

  ATTACHMENTS_CHUNK_ADDED("AttachmentChunkAdded"),

  ATTACHMENTS_ADDED_COMMIT("AttachmentsAddedCommit"),

  ATTACHMENT_NOT_ADDED("AttachmentNotAdded"),

  ATTACHMENT_REMOVED("AttachmentRemoved"),

  ATTACHMENTS_REMOVED("AttachmentsRemoved"),

  ATTACHMENTS_SAVED("AttachmentsSaved"),

  ATTACHMENT_NOT_FOUND("AttachmentNotFound"),

  ATTACHMENT_EEB_NOT_FOUND("EEBAttachmentNotFound"),

  ATTACHMENT_SIGNED("AttachmentSigned"),

  ATTACHMENTS_SIGNED("AttachmentsSigned"),

  /**
   * The event name reorders the words of the constant ("AddedSignedAttachment"), so a search for
   * the text form will not find this constant by its name.
   */
  ATTACHMENT_ADDED_AND_SIGNED("AddedSignedAttachment"),

  ATTACHMENT_PRINTED("AttachmentPrinted"),

  ATTACHMENT_VERIFIED("AttachmentVerified"),

  ATTACHMENTS_VERIFIED("AttachmentsVerified"),

  MESSAGE_ATTACHMENTS_VERIFIED("MessageAttachmentsVerified"),

  ATTACHMENTS_UPLOADED("AttachmentsUploaded"),

  /**
   * This event name starts in lower case; each string is used exactly as written, so changing its
   * case changes what toString returns.
   */
  MESSAGE_BODY_ATTACHMENT_UPDATED("messageBodyAttachmentUpdated"),

  MESSAGES_ATTACHMENTS_VERIFIED("MessagesAttachmentsVerified"),

  ATTACHMENT_WITH_FAILED_SIGNATURE("AttachmentWithFailedSignature"),

  ATTACHMENT_UNBLOCK_UI_SIGN("unblockUiSignAttachment"),

  SHOW_TRANSACTION_ID("ShowTransactionId"),
  SHOW_SIGNATURE_ERROR("ShowSignatureError"),

  CLOSE_TRANSACTION_ID_DIALOG("CloseTransactionIdDialog"),

  MESSAGE_ATTACHMENTS_DIGESTED("MessageAttachmentsDigested"),

  // message handling
  MESSAGE_NOT_FOUND("MessageNotFound"),

  MESSAGE_LOADED("MessageLoad"),

  MESSAGE_SAVED("MessageSaved"),

  MESSAGE_SENT("MessageSent"),

  MESSAGES_SENT("MessagesSent"),

  SPLIT_MESSAGES_SENT("SplitMessagesSent"),

  MESSAGE_SIGNED("MessageSigned"),

  MESSAGE_SAVED_INSTEAD_OF_SENT("MessageSavedInsteadOfSend"),

  MESSAGES_SIGNED("MessagesSigned"),

  MESSAGE_VERIFIED("MessageVerified"),

  MESSAGE_VERIFIED_ON_VIEW("MessageVerifiedOnView"),

  MESSAGES_VERIFIED("MessagesVerified"),

  MESSAGE_EXPORTED("MessageExported"),

  MESSAGES_EXPORTED("MessagesExported"),

  // System data
  VERSION_READ("VersionRead"),

  // Overview
  OVERVIEW_LOADED("OverviewLoad"),

  EDITING_CANCELLED("EditingCancelled"),

  DRAFTS_CREATED_SENDING_MESSAGES("DraftsCreatedSendingMessages"),

  PROCESSCARD_LOADED("ProcessCardLoaded"),

  PROCESSCARDS_UPDATED("ProcessCardsUpdated"),

  ACKNOWLEDGEMENT_REJECTED("AcknowledgementRejected"),

  ACKNOWLEDGEMENT_GIVEN("AcknowledgementGiven"),

  // Session handling
  BEA_SERVER_URL_SENT("BeaConnectionSent"),

  SESSION_KEY_CREATED("SessionKeyCreated"),

  SESSION_CLOSED("SessionClosed"),

  USER_LOGGED_IN("UserLoggedIn"),
  
  /**
   * toString gives "UserLoggedInOidc" here, so the text form shares the "UserLoggedIn" prefix with
   * USER_LOGGED_IN even though the constant names differ.
   */
  BENUTZER_ANGEMELDET_OIDC("UserLoggedInOidc"),

  SECURITY_TOKEN_ADDED("SecurityTokenAdded"),
  
  FORCE_IMPORT_SECURITY_TOKEN_DIALOG("ForceImportSecurityTokenDialog"),

  SIGNED_RIGHT_ADDED("SignedRightAdded"),

  SIGNED_RIGHT_FINISHED("SignedRightFinshed"),

  CANCELLED_BY_USER("CancelledByUser"),

  LOGIN_CANCELLED_BY_USER("LoginCancelledByUser"),

  WRONG_LOGIN_PIN_ENTERED("WrongLoginPinEntered"),

  HARDWARE_TOKEN_MISSING("HardwareTokenMissing"),

  JUSTICE_PROTOCOL_CREATED("JusticeProtocolCreated"),

  XJUSTICE_FILE_PARSED("xJusticeFileParsed"),

  CHALLENGE_SIGNED("ChallengeSigned"),

  CLIENT_SECURITY_LOGIN_CONFIGURATION_FROM_APPLICATION("ClientSecurityLoginConfigurationFromApplication"),

  IDENTIFYING_ANSWER("IdentifyingAnswer"),

  LOGGING_REMOTE_SIGNATURE("LoggingRemoteSignature"),

  AVAILABLE_SECURITY_TOKEN_LIST("AvailableSecurityTokenList"),

  CERT_DATA_FOR_SECURITY_TOKEN("CertDataForSecurityToken"),

  KEYSTORE_FILE("KeystoreFile"),

  SUCCESS_ADD_TOKEN("SuccessAddToken"),

  // error codes
  ERROR_GENERAL("Error"),
  ERROR_NO_SESSION("ErrorNoSession"),
  /**
   * The event name drops the "No" ("ErrorConnection"), another case where a constant's name cannot
   * be rebuilt from its event name.
   */
  ERROR_NO_CONNECTION("ErrorConnection"),
  ERROR_AUTHENTICATION_PROBLEM("ErrorAuthentication"),
  ERROR_AUTHENTICATION_INVALID_PIN("ErrorAuthenticationInvalidPin"),
  ERROR_AUTHENTICATION_RETRY_COUNTER_EXPIRED("ErrorAuthenticationRetryCounterExpired"),
  ERROR_AUTHENTICATION_PIN_ENTRY_CANCELLATION("ErrorAuthenticationPinEntryCancellation"),
  ERROR_AUTHENTICATION_CARD_NOT_INITIALIZED("ErrorAuthenticationCardNotInitialized"),
  ERROR_ADD_TOKEN_INVALID_PIN("ErrorAddTokenInvalidPin"),
  ERROR_ADD_TOKEN_ALREADY_EXISTS("ErrorAddTokenAlreadyExists"),
  ERROR_OBJECT_CONVERT("ErrorConvert"),
  ERROR_WRONG_ATTACHMENT_HASH("ErrorWrongHash"),
  ERROR_INVALID_FILE("ErrorInvalidFile"),
  ERROR_MESSAGE_INVALID("ErrorInvalidMessage"),
  ERROR_SIGNATURE_NOT_YET_INITIALIZED("ErrorSignatureNotYetInitialized"),
  ERROR_SIGNATURE_RETRY_COUNTER_EXPIRED("ErrorSignatureRetryCounterExpired"),
  ERROR_MISSING_CONFIDENTIAL_READ_RIGHT("ErrorMissingConfidentialReadRight");
  

  /**
   * Every constant above passes a string literal, so this field is set for all of them and
   * toString never returns null.
   */
  @Nonnull
  private final String eventName;

  /**
   * For ATTACHMENT_LOADED, string concatenation and String.valueOf both yield "AttachmentLoad".
   * name() still returns the constant's identifier, and valueOf(String) expects that identifier,
   * not the event name.
   */
  @Override
  public String toString()
  {
    return eventName;
  }

}

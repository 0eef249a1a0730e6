/*
 * Bundles a verification result with the message ID, an attachment reference and a session ID. All
 * four fields are stored and returned as given, with no copying or checks.
 */
package de.drariren.bea.beaPayload.client.response;

import de.brak.bea.application.dto.rest.VerificationResultDTO;

public class VerifyAttachmentResponse
{
  /**
   * Enthält die Nachrichten-ID einer Nachricht.
   */
  private String messageID;

  /**
   * Enthält die ID eines der Anhänge.
   */
  private String attachmentRef;

  /**
   * ID der Sitzung.
   */
  private String sessionID;

  /**
   * Stellt einen Status und Meldungen bereit.
   */
  private VerificationResultDTO verificationResult;

  /**
   * The message ID is a String here, unlike the Long messageID in Attachment.
   */
  public String getMessageID()
  {
    return messageID;
  }

  public void setMessageID(String messageID)
  {
    this.messageID = messageID;
  }

  public String getAttachmentRef()
  {
    return attachmentRef;
  }

  public void setAttachmentRef(String attachmentRef)
  {
    this.attachmentRef = attachmentRef;
  }

  public String getSessionID()
  {
    return sessionID;
  }

  public void setSessionID(String sessionID)
  {
    this.sessionID = sessionID;
  }

  /**
   * Returns the stored object itself rather than a copy, so changes made through it show up in
   * this response.
   */
  public VerificationResultDTO getVerificationResult()
  {
    return verificationResult;
  }

  public void setVerificationResult(VerificationResultDTO verificationResult)
  {
    this.verificationResult = verificationResult;
  }
}

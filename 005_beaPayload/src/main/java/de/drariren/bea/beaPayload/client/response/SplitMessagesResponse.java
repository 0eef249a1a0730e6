/*
 * Response that groups messages by outcome into three strings: sent, failed and status unknown.
 * Each string is stored and returned unchanged.
 */
package de.drariren.bea.beaPayload.client.response;

public class SplitMessagesResponse {

  /**
   * Each group is one String rather than a collection, and any group that is never set stays null.
   */
  private String sentMessages;

  private String failedMessages;

  private String statusUnknownMessages;

  public String getSentMessages() {
    return sentMessages;
  }

  public void setSentMessages(String sentMessages) {
    this.sentMessages = sentMessages;
  }

  public String getFailedMessages() {
    return failedMessages;
  }

  public void setFailedMessages(String failedMessages) {
    this.failedMessages = failedMessages;
  }

  public String getStatusUnknownMessages() {
    return statusUnknownMessages;
  }

  public void setStatusUnknownMessages(String statusUnknownMessages) {
    this.statusUnknownMessages = statusUnknownMessages;
  }

}

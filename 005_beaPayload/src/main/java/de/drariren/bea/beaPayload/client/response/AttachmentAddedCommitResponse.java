/*
 * Response carrying one flag that says whether an XJustiz external info message should show after
 * an attachment commit.
 */
package de.drariren.bea.beaPayload.client.response;

public class AttachmentAddedCommitResponse {

  /**
   * Starts as false, so the flag is true only after the setter sets it.
   */
  private boolean showXJustizExternalInfoMessage = false;

  public boolean isShowXJustizExternalInfoMessage() {
    return showXJustizExternalInfoMessage;
  }

  public void setShowXJustizExternalInfoMessage(boolean showXJustizExternalInfoMessage) {
    this.showXJustizExternalInfoMessage = showXJustizExternalInfoMessage;
  }


}

/*
 * Response holding a plain response text and a flag for a saved-confirmation dialog, with a
 * toString that prints both.
 */
package de.drariren.bea.beaPayload.client.response;

public class MessageSavedResponse {

  private String plainResponseText;

  /**
   * A primitive boolean, so an unset flag reads as false.
   */
  private boolean showConfirmSavedDialog;

  public String getPlainResponseText() {
    return plainResponseText;
  }

  public void setPlainResponseText(String plainResponseText) {
    this.plainResponseText = plainResponseText;
  }

  public boolean isShowConfirmSavedDialog() {
    return showConfirmSavedDialog;
  }

  public void setShowConfirmSavedDialog(boolean showConfirmSavedDialog) {
    this.showConfirmSavedDialog = showConfirmSavedDialog;
  }

  /**
   * An unset text prints as null, for example MessageSavedResponse [plainResponseText=null,
   * showConfirmSavedDialog=false].
   */
  @Override
  public String toString() {
    return "MessageSavedResponse ["
      + "plainResponseText="
      + plainResponseText
      + ", showConfirmSavedDialog="
      + showConfirmSavedDialog
      + "]";
  }


}

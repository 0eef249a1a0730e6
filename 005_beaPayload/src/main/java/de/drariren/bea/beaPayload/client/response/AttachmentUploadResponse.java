package de.drariren.bea.beaPayload.client.response;

/**
 * This class represents the response of an attachment upload.
 * It contains two arrays with the file names (see {@link AttachmentUploadResponse#successful}) and (see {@link AttachmentUploadResponse#failed}).
 * 
 */

public class AttachmentUploadResponse
{
  String[] failed;

  String[] successful;

  public String[] getFailed()
  {
    // Each call returns a new shallow copy, so callers can change the array without affecting this
    // response. Null means the list was never set.
    return failed == null ? null : failed.clone();
  }

  /**
   * Contains the filename(s) that have failed the save process.
   * @param failed The file name(s) that have failed the save process.
   */
  public void setFailed(String[] failed)
  {
    // Copies on the way in as well, so the caller's later changes do not show up here.
    this.failed = failed == null ? null : failed.clone();
  }

  public String[] getSuccessful()
  {
    return successful == null ? null : successful.clone();
  }

  /**
   * Contains the filename(s) that have been successfully uploaded.
   * @param successful The file name(s) that have been successfully uploaded.
   */
  public void setSuccessful(String[] successful)
  {
    // The same copy rule as setFailed. An empty array is kept as an empty array.
    this.successful = successful == null ? null : successful.clone();
  }

}

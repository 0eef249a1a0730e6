package de.drariren.bea.kswtoolkit.payload;

import java.io.File;

/**
 * Unlike the other payloads, this class does not extend DefaultPayload, so it carries none of its
 * fields.
 */
public class VerifyAttachmentPayload
{
  
  private File contentFile;
  
  private File signatureFile;
  
  private String serverURL;
  
  /**
   * The array is kept and returned as the same instance; changes by the caller show through.
   */
  private byte[] serverCert;

  /**
   * @return the contentFile
   */
  public File getContentFile()
  {
    return this.contentFile;
  }

  /**
   * @param contentFile the contentFile to set
   */
  public void setContentFile(File contentFile)
  {
    this.contentFile = contentFile;
  }

  /**
   * @return the signatureFile
   */
  public File getSignatureFile()
  {
    return this.signatureFile;
  }

  /**
   * @param signatureFile the signatureFile to set
   */
  public void setSignatureFile(File signatureFile)
  {
    this.signatureFile = signatureFile;
  }

  /**
   * getter for field "serverURL".
   *
   * @return the serverURL
   */
  public String getServerURL()
  {
    return this.serverURL;
  }

  /**
   * setter for field "serverURL".
   *
   * @param serverURL the serverURL to set
   */
  public void setServerURL(String serverURL)
  {
    this.serverURL = serverURL;
  }

  /**
   * getter for field "serverCert".
   *
   * @return the serverCert
   */
  public byte[] getServerCert()
  {
    return this.serverCert;
  }

  /**
   * setter for field "serverCert".
   *
   * @param serverCert the serverCert to set
   */
  public void setServerCert(byte[] serverCert)
  {
    this.serverCert = serverCert;
  }
  
}

package de.drariren.bea.kswtoolkit.payload;

import de.brak.bea.application.dto.soap.dto.FolderOverviewSoapDTO;
import de.drariren.bea.beaPayload.client.DefaultPayload;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;

/**
 * Both values are stored as given, without copying or null checks, and the getters return the same
 * instances.
 */
public class DecryptFolderOverviewPayload extends DefaultPayload
{

  private FolderOverviewSoapDTO folderOverview;

  private AESHandler aesHandler;

  /**
   * @return the aesHandler
   */
  public AESHandler getAesHandler()
  {
    return this.aesHandler;
  }

  /**
   * @param aesHandler the aesHandler to set
   */
  public void setAesHandler(AESHandler aesHandler)
  {
    this.aesHandler = aesHandler;
  }

  /**
   * @return the folderOverview
   */
  public FolderOverviewSoapDTO getFolderOverview()
  {
    return this.folderOverview;
  }

  /**
   * @param folderOverview the folderOverview to set
   */
  public void setFolderOverview(FolderOverviewSoapDTO folderOverview)
  {
    this.folderOverview = folderOverview;
  }

}

/*
 * Pairs a message ID with an export path, both plain strings that are stored and returned as given
 * without any checks.
 */
package de.drariren.bea.beaPayload.client.response;

public class ExporMessageResponse
{
  String messageID;

  String exportpath;

  public String getMessageID()
  {
    return messageID;
  }

  public void setMessageID(String messageID)
  {
    this.messageID = messageID;
  }

  public String getExportpath()
  {
    return exportpath;
  }

  public void setExportpath(String exportpath)
  {
    this.exportpath = exportpath;
  }
}

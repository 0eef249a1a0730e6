/*
 * Holds an array of message overviews that is copied on every get and set.
 */
package de.drariren.bea.beaPayload.client.response;

/**
 * Container für übertragbare Komplextypen MessageOverview
 */
public class FolderOverview
{
  MessageOverview[] messageOverviews;

  public MessageOverview[] getMessageOverviews()
  {
    // The array clone is shallow, so the MessageOverview entries themselves stay shared.
    return messageOverviews == null ? null : messageOverviews.clone();
  }

  public void setMessageOverviews(MessageOverview[] messageOverviews)
  {
    this.messageOverviews = messageOverviews == null ? null : messageOverviews.clone();
  }
}

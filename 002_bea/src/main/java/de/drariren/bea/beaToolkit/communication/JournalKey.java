package de.drariren.bea.beaToolkit.communication;

/**
 * alle angebotenen keys für das Journal
 */
public enum JournalKey
{
  /**
   * Passed to Communicator.sendMessageToJournal to pick the journal entry.
   */
  MESSAGE_SIGNED, CERTIFICATES_CHECKED
}

package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

/**
 * Payload für Befehle, die über ein Ticket angesprochen werden.
 */
public class CommandByTicketPayload extends DefaultPayload
{
  /** The ID of the ticket */
  String ticketID;

  /**
   * Returns the ID of the ticket
   * @return The ticket ID.
   */
  public String getTicketID()
  {
    // Returns null until set. The field is package-private, so code in this package can also
    // assign it directly.
    return ticketID;
  }

  /**
   * Sets the ID of the ticket
   * @param ticketID The ticket ID.
   */
  public void setTicketID(String ticketID)
  {
    // Stored as given, without trimming or validation.
    this.ticketID = ticketID;
  }
}

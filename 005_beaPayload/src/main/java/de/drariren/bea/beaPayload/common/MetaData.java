package de.drariren.bea.beaPayload.common;

import java.util.Date;

/**
 * <h1>Meta Daten zu einer Nachricht</h1>
 * 
*/
public class MetaData
{
    /**
     * Zeitpunkt, an dem die Nachricht erhalten wurde.
     */
    Date receptionTime;

    /**
     * Der Sender der Nachricht.
     */
    Recipient sender;

    /**
     * Die Adressaten der Nachricht.
     */
    Recipient[] addressee;

    public Date getReceptionTime()
    {
      // Date is mutable, so a copy is returned to keep callers from moving the stored time.
      return receptionTime == null ? null : new Date(receptionTime.getTime());
    }

    public void setReceptionTime(Date receptionTime)
    {
      // Copies the input, so a later setTime on the caller's Date does not change this object.
      this.receptionTime = receptionTime == null ? null : new Date(receptionTime.getTime());
    }

    public Recipient getSender()
    {
      // Returned by reference. The Recipient is not copied.
      return sender;
    }

    public void setSender(Recipient sender)
    {
      this.sender = sender;
    }

    public Recipient[] getAddressee()
    {
      // Shallow copy: the array is new but the Recipient elements are shared.
      return addressee == null ? null : addressee.clone();
    }

    public void setAddressee(Recipient[] addressee)
    {
      this.addressee = addressee == null ? null : addressee.clone();
    }
}

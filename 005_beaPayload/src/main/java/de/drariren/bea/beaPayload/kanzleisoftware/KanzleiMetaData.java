/*
 * Holds a message's reception time, sender and addressees. The date and addressee array are copied
 * on every set and get, so callers cannot alter stored values in place, while the sender is kept
 * by reference.
 */
package de.drariren.bea.beaPayload.kanzleisoftware;

import java.util.Date;

public class KanzleiMetaData
{
  Date receptionTime;
  KanzleiRecipient sender;
  KanzleiRecipient[] addressee;
  
  public Date getReceptionTime()
  {
    return receptionTime == null ? null : new Date(receptionTime.getTime());
  }
  

  public void setReceptionTime(Date receptionTime)
  {
    this.receptionTime = (receptionTime == null ? null : new Date(receptionTime.getTime()));
  }
  
  public KanzleiRecipient getSender()
  {
    return sender;
  }
  
  public void setSender(KanzleiRecipient sender)
  {
    this.sender = sender;
  }
  
  public KanzleiRecipient[] getAddressee()
  {
    return this.addressee == null ? null : addressee.clone();
  }
  
  public void setAddressee(KanzleiRecipient[] addressee)
  {
    // The array clone is shallow: the recipient objects themselves stay shared with the caller.
    this.addressee = (addressee == null ? null : (KanzleiRecipient[])addressee.clone());
  }
}

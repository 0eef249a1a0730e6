/*
 * Checked exception raised by the attachment cache when a message id is missing, an entry already
 * exists or a file suffix is blacklisted. It can carry the AttachmentCacheEntry concerned, which
 * stays null when a constructor without one is used.
 */
package de.drariren.bea.beaToolkit.cache;

public class AttachmentCacheException
  extends Exception
{

  private static final long serialVersionUID = 6336139360864395787L;

  private AttachmentCacheEntry causeEntry;

  public AttachmentCacheException()
  {
  }

  public AttachmentCacheException(AttachmentCacheEntry causeEntry)
  {
    this.causeEntry = causeEntry;
  }

  public AttachmentCacheException(String msg, AttachmentCacheEntry causeEntry)
  {
    super(msg);
    this.causeEntry = causeEntry;
  }

  public AttachmentCacheException(String msg)
  {
    super(msg);
  }

  public AttachmentCacheException(String msg, Throwable t, AttachmentCacheEntry causeEntry)
  {
    super(msg, t);
    this.causeEntry = causeEntry;
  }

  public AttachmentCacheException(String msg, Throwable t)
  {
    super(msg, t);
  }

  public AttachmentCacheEntry getCauseEntry()
  {
    return this.causeEntry;
  }
}

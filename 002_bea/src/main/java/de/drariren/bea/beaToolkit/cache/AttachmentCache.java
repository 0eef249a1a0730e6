/*
 * Keeps the attachments gathered per message, keyed by message id, with each key mapping to one
 * AttachmentCacheMessageEntry that holds the attachment set. Attachments are added either one at a
 * time, which creates the message entry on first use, or as a whole prebuilt entry, which must not
 * already exist.
 */
package de.drariren.bea.beaToolkit.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AttachmentCache
{
  private final Map<Long, AttachmentCacheMessageEntry> attachmentCache = new HashMap<Long, AttachmentCacheMessageEntry>();

  public AttachmentCache()
  {
    super();
  }

  public void delete(AttachmentCacheMessageEntry element)
  {
    // Looks up by the entry's own message ID, so removal works only if that ID matches the key the
    // entry was stored under.
    if (attachmentCache.get(element.getMessageID()) != null)
    {
      attachmentCache.remove(element.getMessageID());
    }
  }

  public AttachmentCacheMessageEntry get(Long messageId)
  {
    return attachmentCache.get(messageId);
  }

  public void put(Long messageId, AttachmentCacheEntry attachment, String sessionID)
      throws AttachmentCacheException
  {
    if (messageId == null)
    {
      throw new AttachmentCacheException("No messageId is given!");
    }
    if (attachmentCache.get(messageId) == null)
    {
      attachmentCache.put(messageId, new AttachmentCacheMessageEntry(messageId, sessionID));
    }
    // The attachment goes through the entry's add, which checks the file suffix and can throw.
    attachmentCache.get(messageId).add(attachment);
  }

  public void put(Long messageId, AttachmentCacheMessageEntry messageEntry)
      throws AttachmentCacheException
  {
    if (attachmentCache.get(messageId) == null)
    {
      attachmentCache.put(messageId, messageEntry);
    } else
    {
      throw new AttachmentCacheException("Eintrag bereits vorhanden!");
    }
  }

  public Set<AttachmentCacheEntry> getMessageCache(Long messageId)
  {
    AttachmentCacheMessageEntry entry = attachmentCache.get(messageId);
    if (entry != null)
    {
      return entry.getAttachments();
    }
    return null;
  }

}

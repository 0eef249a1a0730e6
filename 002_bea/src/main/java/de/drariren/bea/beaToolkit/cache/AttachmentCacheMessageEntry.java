/*
 * Holds the attachments of one message together with the session id used to read that session's
 * configuration. Every add first runs testAddEntry, which checks the file suffix against the
 * configured ATTACHMENT_BLACKLIST and throws on a match. The set then refuses a second entry with
 * the same file name.
 */
package de.drariren.bea.beaToolkit.cache;

import de.drariren.bea.clientSecurity.util.Configuration;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AttachmentCacheMessageEntry
{
  private static final Logger LOG = LogManager.getLogger(AttachmentCacheMessageEntry.class);

  private Long messageID;

  private String sessionId;

  private Set<AttachmentCacheEntry> attachments = new HashSet<>();

  public AttachmentCacheMessageEntry(Long messageID, String sessionID)
  {
    super();
    init(messageID, sessionID);
  }

  private void init(Long messageID, String sessionID)
  {
    this.messageID = messageID;
    this.sessionId = sessionID;
  }

  public boolean add(AttachmentCacheEntry entry)
      throws AttachmentCacheException
  {
    boolean result = true;

    entry = testAddEntry(entry);
    // Returns false and keeps the old entry when one with the same file name is already present.
    result = attachments.add(entry);

    return result;
  }

  public boolean remove(AttachmentCacheEntry entry)
  {
    return attachments.remove(entry);
  }

  /**
   * tests if attachemnt is a legal file-type, based on the suffix of the file-name
   */
  private boolean isSuffixAllowed(AttachmentCacheEntry entry)
  {
    boolean result = true;
    // Names without a dot are always allowed; Java's split drops trailing empty parts, so "file."
    // also yields one part and passes.
    if (entry.getAttachment().getName().split("\\.").length > 1)
    {
      String[] nameParts = entry.getAttachment().getName().split("\\.");
      // The suffix is the text after the last dot, e.g. "brief.pdf.exe" gives "exe".
      String fileSuffix = nameParts[nameParts.length - 1];
      @SuppressWarnings("unchecked")
      List<String> blackList = (List<String>) Configuration.getInstance(sessionId).getConfiguration(Configuration.ConfigurationEnum.ATTACHMENT_BLACKLIST);
      if (blackList != null)
      {
        boolean contains = false;
        for (String item : blackList)
        {
          // Blacklist items match case-insensitively, with or without a leading dot, so "EXE" and
          // ".exe" both block "exe"; a null blacklist allows every suffix.
          contains |= fileSuffix.equalsIgnoreCase(item) || ("." + fileSuffix).equalsIgnoreCase(item);
        }
        result = !contains;
      }
      if (!result)
      {
        LOG.debug(entry.getAttachment().getName() + " is not allowed: Blacklist " + blackList);
      }
    }
    return result;
  }

  /**
   * tests if attachment could legal be added to the message-attachments!
   * 
   * @return the entry
   * @throws AttachmentCacheException if the file suffix is blacklisted
   */
  public AttachmentCacheEntry testAddEntry(AttachmentCacheEntry entry)
      throws AttachmentCacheException
  {
    AttachmentCacheEntry result = entry;

    if (!isSuffixAllowed(entry))
    {
      @SuppressWarnings("unchecked")
      List<String> suffixes = (List<String>) Configuration.getInstance(sessionId).getConfiguration(Configuration.ConfigurationEnum.ATTACHMENT_BLACKLIST);

      // The blacklist is read again only to name the forbidden suffixes in the message.
      String msg = "";
      if (suffixes != null)
      {
        msg = suffixes.toString();
      }

      throw new AttachmentCacheException("Dateien mit den Endungen " + msg + " sind nicht erlaubt!");
    }

    return result;
  }

  public boolean contains(AttachmentCacheEntry entry)
  {
    return attachments.contains(entry);
  }

  public Long getMessageID()
  {
    return messageID;
  }

  public Set<AttachmentCacheEntry> getAttachments()
  {
    return attachments;
  }

  public AttachmentCacheEntry findByFilename(String filename)
  {
    AttachmentCacheEntry result = null;

    for (AttachmentCacheEntry entry : attachments)
    {
      // Several entries can match case-insensitively, e.g. "A.pdf" and "a.pdf", and the set's
      // iteration order decides which is returned; null is returned when none matches.
      if (entry.getAttachment().getName().equalsIgnoreCase(filename))
      {
        result = entry;
        break;
      }
    }

    return result;
  }
}

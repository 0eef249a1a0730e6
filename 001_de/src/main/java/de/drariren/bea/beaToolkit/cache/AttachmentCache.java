package de.drariren.bea.beaToolkit.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Gives access to the cached attachments of the BEA messages. Attachments
 * are cached in the context of a message.
 * 
 *
 */
public class AttachmentCache {

	/**
	 * Keyed by message id. Each value holds all attachments of that one message, so there is at
	 * most one entry per message.
	 */
	private final Map<Long, AttachmentCacheMessageEntry> attachmentCache = new HashMap<>();

	/**
	 * Removes the message cache entry from the cache if it exists.
	 * 
	 * @param entry
	 */
	public void delete(final AttachmentCacheMessageEntry entry) {
		// Looks the entry up by its message id only, so whatever entry is stored under that id is
		// removed, not just this instance. A null entry throws NullPointerException here.
		if (attachmentCache.get(entry.getMessageID()) == null) {
		} else {
			attachmentCache.remove(entry.getMessageID());
		}
	}

	/**
	 * 
	 * @param messageId
	 * @return the message cache entry belonging to the messageId.
	 */
	public AttachmentCacheMessageEntry get(final Long messageId) {
		return attachmentCache.get(messageId);
	}

	/**
	 * set a Message entry with the given attachment. If there is already
	 * present a message entry with the given messageId, the attachment will be
	 * added to the existing one.
	 * 
	 * @param messageId
	 * @param attachment
	 * @throws AttachmentCacheException
	 */
	public void put(final Long messageId, final AttachmentCacheEntry attachment, final String sessionID)
			throws AttachmentCacheException {
		if (messageId == null) {
			throw new AttachmentCacheException("No messageId is given!");
		}
		// putIfAbsent keeps an existing entry, so sessionID is used only when the message is first
		// seen. Later calls add to that entry.
		attachmentCache.putIfAbsent(messageId, new AttachmentCacheMessageEntry(messageId, sessionID));
		// If add rejects a blacklisted suffix, the message entry created just above stays cached,
		// possibly empty. An attachment equal to one already present is ignored.
		attachmentCache.get(messageId).add(attachment);

	}

	/**
	 * set a given Message entry.
	 * 
	 * @param messageId
	 * @param messageCacheEntry
	 * @throws AttachmentCacheException
	 */
	public void put(final Long messageId, final AttachmentCacheMessageEntry messageCacheEntry)
			throws AttachmentCacheException {
		// Unlike the other put, this never merges or replaces: an existing id raises an exception.
		if (attachmentCache.get(messageId) == null) {
			attachmentCache.put(messageId, messageCacheEntry);
		} else {
			throw new AttachmentCacheException("Eintrag bereits vorhanden!");
		}
	}
	
	/**
	 * 
	 * @param messageId
	 * @return the attachments belonging to the messageId, if a message entry exists.
	 */
	public Optional<Set<AttachmentCacheEntry>> getMessageCache(Long messageId) {
		// The returned set is the entry's own set, so changes made by the caller change the cache.
		return Optional.ofNullable(attachmentCache.get(messageId)).map(AttachmentCacheMessageEntry::getAttachments);
	}

	/**
	 * 
	 * @param messageId
	 * @return the temporary attachment files belonging to the messageId, if a
	 *         message entry exists.
	 */
	public Optional<Set<AttachmentCacheEntry>> getTemporaryMessageCache(Long messageId) {
		return Optional.ofNullable(attachmentCache.get(messageId))
				.map(AttachmentCacheMessageEntry::getTemporaryAttachmentFiles);
	}

}

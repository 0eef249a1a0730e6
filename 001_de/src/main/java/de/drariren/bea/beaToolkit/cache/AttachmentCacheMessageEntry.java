/*
 * Collects the attachments of one message, identified by message ID and session ID, in two sets.
 * Regular attachments must pass a suffix blacklist read from the session's configuration, while
 * temporary attachment files are stored without any check. Adding goes through testAddEntry, which
 * throws rather than returning false on a blocked suffix. Membership and lookups rely on the
 * entry's name-and-path equality.
 */
package de.drariren.bea.beaToolkit.cache;

import de.drariren.bea.clientSecurity.util.Configuration;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents an attachments context within a message. It holds the added
 * attachments and checks them against the configured attachment blacklist.
 * 
 *
 */
public class AttachmentCacheMessageEntry {

	private static final Logger LOG = LogManager.getLogger(AttachmentCacheMessageEntry.class);

	private Long messageID;

	private String sessionId;

	/**
	 * Duplicates are found through AttachmentCacheEntry.equals, so a second entry for the same
	 * name and path is not added.
	 */
	private final Set<AttachmentCacheEntry> attachments = new HashSet<>();

	private final Set<AttachmentCacheEntry> temporaryAttachmentFiles = new HashSet<>();

	public AttachmentCacheMessageEntry(Long messageID, String sessionID) {
		init(messageID, sessionID);
	}

	private void init(Long messageID, String sessionID) {
		this.messageID = messageID;
		this.sessionId = sessionID;
	}

	/**
	 * Returns false for a duplicate, but throws AttachmentCacheException for a blacklisted suffix,
	 * leaving the set untouched in that case.
	 */
	public boolean add(AttachmentCacheEntry entry) throws AttachmentCacheException {
		return attachments.add(testAddEntry(entry));
	}

	public boolean remove(AttachmentCacheEntry entry) {
		return attachments.remove(entry);
	}

	/**
	 * Not checked against the blacklist.
	 */
	public boolean addTemporaryAttachmentFile(AttachmentCacheEntry entry) {
		return temporaryAttachmentFiles.add(entry);
	}

	public boolean removeTemporaryAttachmentFile(AttachmentCacheEntry entry) {
		return temporaryAttachmentFiles.remove(entry);
	}

	private boolean isSuffixAllowed(AttachmentCacheEntry entry) {
		boolean result = true;
		// The suffix is the text after the last dot: "report.pdf" gives "pdf" and "a.tar.gz" gives
		// "gz". String.split drops trailing empty parts, so "README" and "file." both yield one
		// part and pass unchecked.
		final String[] nameParts = entry.getAttachment().getName().split("\\.");
		if (nameParts.length > 1) {
			final String fileSuffix = nameParts[nameParts.length - 1];
			@SuppressWarnings("unchecked")
			final List<String> blackList = (List<String>) Configuration.getInstance(sessionId)
					.getConfiguration(Configuration.ConfigurationEnum.ATTACHMENT_BLACKLIST);
			if (blackList != null) {
				// Blacklist items match with or without a leading dot, so either "exe" or ".exe"
				// blocks "setup.exe"; the comparison is exact, including case.
				final boolean contains = blackList.contains(fileSuffix) || blackList.contains("." + fileSuffix);
				result = !contains;
			}
			if (!result) {
				LOG.debug(entry.getAttachment().getName() + " is not allowed: Blacklist " + blackList);
			}
		}
		return result;
	}

	/**
	 * Public, so a caller can validate an entry before adding it; on success it returns the same
	 * entry.
	 */
	public AttachmentCacheEntry testAddEntry(AttachmentCacheEntry entry) throws AttachmentCacheException {
		if (!isSuffixAllowed(entry)) {
			@SuppressWarnings("unchecked")
			final List<String> suffixes = (List<String>) Configuration.getInstance(sessionId)
					.getConfiguration(Configuration.ConfigurationEnum.ATTACHMENT_BLACKLIST);
			String msg = "";
			if (suffixes != null) {
				msg = suffixes.toString();
			}
			throw new AttachmentCacheException("Dateien mit den Endungen " + msg + " sind nicht erlaubt!");
		}
		return entry;
	}

	public boolean contains(AttachmentCacheEntry entry) {
		return attachments.contains(entry);
	}

	public Long getMessageID() {
		return messageID;
	}

	public Set<AttachmentCacheEntry> getAttachments() {
		return attachments;
	}

	public Set<AttachmentCacheEntry> getTemporaryAttachmentFiles() {
		return temporaryAttachmentFiles;
	}

	/**
	 * Searches a {@link AttachmentCacheEntry} of the temporary attachment files
	 * by filename.
	 * 
	 * @param filename
	 * @return the matching entry, or an empty optional if the filename is blank
	 *         or no entry matches
	 */
	public Optional<AttachmentCacheEntry> findTemporaryAttachmentFileByFilename(String filename) {
		if (StringUtils.isBlank(filename)) {
			return Optional.empty();
		}
		// Matches the raw File name case-insensitively, not the NFC-normalized fileName; when
		// several entries match, the first in HashSet iteration order wins.
		return temporaryAttachmentFiles.stream()
				.filter(entry -> entry.getAttachment().getName().equalsIgnoreCase(filename)).findFirst();
	}

	/**
	 * Unlike the temporary lookup, this returns null when nothing matches, and a null filename
	 * matches nothing.
	 */
	public AttachmentCacheEntry findByFilename(String filename) {
		return attachments.stream()
				.filter(entry -> entry.getAttachment().getName().equalsIgnoreCase(filename))
				.findFirst()
				.orElse(null);
	}

}

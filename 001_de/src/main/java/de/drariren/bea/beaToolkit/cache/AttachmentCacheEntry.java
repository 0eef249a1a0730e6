/*
 * Holds one attachment file and the metadata its message cache keeps for it. Path, NFC-normalized
 * name and size are fixed at construction, while alias, type, order, PAdES flag, signed document
 * name and digest information can be set later. Equality and hashing use only the normalized name
 * and the absolute path, so a set treats two entries for the same file as one.
 */
package de.drariren.bea.beaToolkit.cache;

import de.brak.bea.application.dto.rest.AttachmentDTO;

import java.io.File;
import java.text.Normalizer;
import java.util.Objects;

/**
 * Holds cache relevant values of an attachment.
 * 
 *
 */
public class AttachmentCacheEntry {

	private final File attachment;
	private final String filePath;
	private String alias;
	private AttachmentDTO.AttachmentTypeDTO type;
	/**
	 * Read once via File.length() in the constructor, so later changes to the file on disk are not
	 * reflected; a missing file gives 0.
	 */
	private long fileSize;
	private final String fileName;
	private Integer order;
	private Boolean pAdES;
	private String signedDocumentName;
	private DigestInformationCacheEntry digestInformation;

	public String getSignedDocumentName() {
		return signedDocumentName;
	}

	public void setSignedDocumentName(String signedDocumentName) {
		this.signedDocumentName = signedDocumentName;
	}

	public void setPAdES(Boolean pAdES) {
		this.pAdES = pAdES;

	}

	/**
	 * A null flag, whether never set or set to null, is stored as false here, so callers never
	 * receive null.
	 */
	public Boolean getPAdES() {
		if (pAdES == null) {
			pAdES = false;
		}
		return pAdES;
	}

	public AttachmentCacheEntry(File attachment) {
		this(attachment, null, null);
	}

	/**
	 * The comment becomes the alias; comment and type may be null, as the one-argument constructor
	 * passes.
	 */
	public AttachmentCacheEntry(File attachment, String comment, AttachmentDTO.AttachmentTypeDTO type) {
		fileSize = attachment.length();
		this.attachment = attachment;
		filePath = this.attachment.getAbsolutePath();

		// NFC normalization makes a name written with a composed umlaut and the same name with a
		// base letter plus combining mark equal, which matters for equals and hashCode.
		String normalizeFilename = Normalizer.normalize(attachment.getName(), Normalizer.Form.NFC);
		this.fileName = normalizeFilename;
		alias = comment;
		this.type = type;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public AttachmentDTO.AttachmentTypeDTO getType() {
		return type;
	}

	public void setType(AttachmentDTO.AttachmentTypeDTO type) {
		this.type = type;
	}

	public File getAttachment() {
		return attachment;
	}

	public long getFileSize() {
		return fileSize;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AttachmentCacheEntry)) {
			return false;
		}
		AttachmentCacheEntry that = (AttachmentCacheEntry) o;
		// Alias, type, order and digest are ignored, so entries that differ only in those are
		// equal.
		return (this.getAttachment() != null) && (that.getAttachment() != null)
				&& this.getFileName().equals(that.getFileName()) && this.getFilePath().equals(that.getFilePath());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getFileName(), getFilePath());
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * Sets the digest information.
	 * 
	 * @param digestInformation
	 */
	public void setDigestInformation(DigestInformationCacheEntry digestInformation) {
		this.digestInformation = digestInformation;
	}

	/**
	 * Gets previously stored digest information.
	 * 
	 * @return Digest information.
	 */
	public DigestInformationCacheEntry getDigestInformation() {
		return digestInformation;
	}

	/**
	 * Removes previously stored digest information.
	 */
	public void removeDigestInformation() {
		this.digestInformation = null;
	}
}

/*
 * Describes one file to attach: the file, its signature file, a type, an alias and whether a
 * signature is still to be created, plus absolute paths and a byte size. setSignature keeps the
 * size and the signature path in step with the signature. Equality uses only the file name, so a
 * set holds at most one entry per name.
 */
package de.drariren.bea.beaToolkit.cache;

import de.brak.bea.application.dto.rest.AttachmentDTO;

import java.io.File;

public class AttachmentCacheEntry
{
  private String alias;

  private AttachmentDTO.AttachmentTypeDTO type;

  private File attachment;

  private File signature;

  private boolean createSignature;

  /**
   * Attachment length in bytes, plus the signature's length once setSignature was given an
   * existing signature file.
   */
  private long fileSize = 0;

  private String fileName;

  private String filePath;

  private String signaturePath;

  public AttachmentCacheEntry(File attachment)
  {
    super();
    this.attachment = attachment;
    this.filePath = attachment.getAbsolutePath();
    this.fileSize = attachment.length();
    this.fileName = attachment.getName();
  }

  public AttachmentCacheEntry(File attachment, String comment, AttachmentDTO.AttachmentTypeDTO type, File signature, boolean createSignature)
  {
    super();

    // This constructor counts only the attachment's own length; the signature's length is added by
    // setSignature.
    this.fileSize = attachment.length();

    this.attachment = attachment;
    this.filePath = attachment.getAbsolutePath();

    alias = comment;
    this.type = type;
    this.signature = signature;
    this.signaturePath = signature.getAbsolutePath();

    this.createSignature = createSignature;
  }

  public String getAlias()
  {
    return alias;
  }

  public AttachmentDTO.AttachmentTypeDTO getType()
  {
    return type;
  }

  public File getAttachment()
  {
    return attachment;
  }

  public File getSignature()
  {
    return signature;
  }

  public void setSignature(File signature)
  {
    this.signature = signature;
    // Example: a 1000-byte attachment with an existing 200-byte signature gives 1200, while a null
    // or missing signature resets the size to 1000 and clears the path.
    if (signature != null && signature.exists())
    {
      this.fileSize = attachment.length() + signature.length();
      this.signaturePath = signature.getAbsolutePath();
    } else
    {
      this.fileSize = attachment.length();
      this.signaturePath = null;
    }
  }

  public boolean mustCreateSignature()
  {
    return createSignature;
  }

  public void setCreateSignature(boolean createSignature)
  {
    this.createSignature = createSignature;
  }

  public void setType(AttachmentDTO.AttachmentTypeDTO type)
  {
    this.type = type;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  /**
   * get the File-Size of the attachment in bytes, including the signature if one was set via setSignature
   * 
   * @return File-Size in bytes
   */
  public long getFileSize()
  {
    return fileSize;
  }

  @Override
  public int hashCode()
  {
    // Hashes the file name without its directory, matching equals, so files with the same name in
    // different folders count as equal.
    return attachment.getName().hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {

    if (obj == null || !(obj instanceof AttachmentCacheEntry))
    {
      return false;
    }

    if (obj == this)
    {
      return true;
    }

    AttachmentCacheEntry rhs = (AttachmentCacheEntry) obj;
    return (attachment != null && rhs.attachment != null && attachment.getName()
        .equals(rhs.attachment.getName()));

  }

  public String getFileName()
  {
    return fileName;
  }

  public String getFilePath()
  {
    return filePath;
  }

  public String getSignaturePath()
  {
    return signaturePath;
  }
}

/*
 * Wraps an AttachmentDTO together with a byte key. Six getters forward to the wrapped object,
 * while the key is cloned on the way in and on the way out.
 */
package de.drariren.bea.beaPayload.common;

import de.brak.bea.application.dto.rest.AttachmentDTO;

public class AttachmentPayload extends AttachmentDTO
{
  private static final long serialVersionUID = -4611592962355772887L;

  /**
   * Contains the attachment data.
   */
  private final AttachmentDTO attachmentDTO;

  private final byte[] key;

  /**
   * Constructor from a {@link AttachmentDTO} object
   * @param attachmentDTO
   * @param key
   */
  public AttachmentPayload(AttachmentDTO attachmentDTO, byte[] key)
  {
    this.attachmentDTO = attachmentDTO;
    // Cloning detaches the stored key from the caller's array. The DTO is kept by reference and
    // must be non-null for the forwarding getters to work.
    this.key = key == null ? null : key.clone();
  }

  @Override
  public String getAlias()
  {
    return attachmentDTO.getAlias();
  }

  @Override
  public String getReference()
  {
    return attachmentDTO.getReference();
  }

  @Override
  public AttachmentTypeDTO getType()
  {
    return attachmentDTO.getType();
  }

  @Override
  public String getHashValue()
  {
    return attachmentDTO.getHashValue();
  }

  @Override
  public Long getSizeKB()
  {
    return attachmentDTO.getSizeKB();
  }

  @Override
  public Long getSizeEncryptedKB()
  {
    return attachmentDTO.getSizeEncryptedKB();
  }

  public byte[] getKey()
  {
    return key == null ? null : key.clone();
  }

  public byte[] getData()
  {
    // Returns a new zero-length array on every call.
    return new byte[0];
  }

}

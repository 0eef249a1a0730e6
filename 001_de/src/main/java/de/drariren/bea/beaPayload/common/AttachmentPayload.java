/*
 * Read-only view of another AttachmentDTO plus a key: each overridden getter forwards to the
 * wrapped DTO, so values set through inherited setters are not seen by them, while the key is
 * copied on the way in and out so callers cannot change the stored bytes.
 */
package de.drariren.bea.beaPayload.common;

import de.brak.bea.application.dto.rest.AttachmentDTO;

public class AttachmentPayload extends AttachmentDTO
{

  private static final long serialVersionUID = -4611592962355772887L;

  private final AttachmentDTO attachmentDTO;

  private final byte[] key;


  /**
   * The DTO must be non-null, since every forwarding getter dereferences it.
   */
  public AttachmentPayload(AttachmentDTO attachmentDTO,
                           byte[] key)
  {
    this.attachmentDTO = attachmentDTO;
    // Cloning means later changes to the caller's array do not reach this payload.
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
  public String getHashAlgorithm()
  {
    return attachmentDTO.getHashAlgorithm();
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


  /**
   * Returns a fresh empty array on each call; the payload carries no content bytes.
   */
  public byte[] getData()
  {
    return new byte[0];
  }


  @Override
  public Integer getOrder()
  {
    return attachmentDTO.getOrder();
  }

  @Override
  public Boolean getpAdES() {
    return attachmentDTO.getpAdES();
  }

  @Override
  public String getSignedDocumentName() {
    return attachmentDTO.getSignedDocumentName();
  }
}

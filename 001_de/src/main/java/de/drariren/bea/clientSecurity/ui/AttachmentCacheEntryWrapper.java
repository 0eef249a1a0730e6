/*
 * Bundles a cached attachment with its signature check result and, at construction, copies the
 * attachment name and size and resolves a localized status label. The label stays NONE's when the
 * result type is null; otherwise fromInternalString parses the type, so an unknown type string
 * makes the constructor throw IllegalArgumentException.
 */
package de.drariren.bea.clientSecurity.ui;

import de.drariren.bea.beaToolkit.cache.AttachmentCacheEntry;
import de.drariren.bea.beaToolkit.util.SizeConvertUtil;
import de.drariren.bea.beaToolkit.validator.SignatureValidationResult;

/**
 * AttachmentCacheEntryWrapper: fasst einen Anhang mit seinem Signaturprüfergebnis zusammen
 * 
 */
public class AttachmentCacheEntryWrapper
{

  private final AttachmentCacheEntry attachmentCacheEntry;

  private final SignatureValidationResult signatureValidationResult;

  private final String attachment;
  
  private final long attachmentSize;

  private String status;


  /**
   * Besetzt alle Informationen.
   */
  public AttachmentCacheEntryWrapper(AttachmentCacheEntry cacheEntry, SignatureValidationResult validationResult)
  {
    // Neither argument is null-checked; a null cacheEntry or validationResult throws
    // NullPointerException further down in this constructor.
    attachmentCacheEntry = cacheEntry;
    signatureValidationResult = validationResult;

    // interne Darstellung kopieren
    attachment = attachmentCacheEntry.getAttachment().getName();

    attachmentSize = cacheEntry.getFileSize();
    
    // Lokalisierte darstellung organisieren
    status = SignatureValidationResult.ValidationResultType.NONE.getExternalDefinition();
    if (validationResult.getValidationResultType() != null)
    {
      status = SignatureValidationResult.ValidationResultType.fromInternalString(validationResult.getValidationResultType())
        .getExternalDefinition();
    }
  }


  public AttachmentCacheEntry getAttachmentCacheEntry()
  {
    return attachmentCacheEntry;
  }


  public SignatureValidationResult getSignatureValidationResult()
  {
    return signatureValidationResult;
  }


  public String getAttachment()
  {
    return attachment;
  }


  public String getStatus()
  {
    return status;
  }


  public long getAttachmentSize()
  {
    return attachmentSize;
  }
  
  public long getAttachmentSizeInKB()
  {
    // longValueExact throws ArithmeticException instead of truncating when the converted value
    // cannot be returned as an exact long.
    return SizeConvertUtil.getFileSizeInKB(attachmentSize).longValueExact();
  }

}

package de.drariren.bea.clientSecurity.ui;

import de.drariren.bea.beaToolkit.cache.AttachmentCacheEntry;
import de.drariren.bea.beaToolkit.util.SizeConvertUtil;
import de.drariren.bea.beaToolkit.validator.SignatureValidationResult;

/**
 * A wrapper class for the {@code AttachmentCacheEntry}-objects.
 * 
 */
public class AttachmentCacheEntryWrapper
{
	/*
	 * The corresponding {@code AttachmentCacheEntry}.
	 */
	private final AttachmentCacheEntry	attachmentCacheEntry;
	
	/*
	 * The corresponding {@code SignatureValidationResult}.
	 */
	private final SignatureValidationResult	signatureValidationResult;
	
	/*
	 * The name of the signature.
	 */
	private final String				signatureName;
	
	/*
	 * The size of the signature.
	 */
	private final long					signatureSize;
	
	/*
	 * The name of the attachment.
	 */
	private final String				attachment;
	
	/*
	 * The size of the attachment.
	 */
	private final long					attachmentSize;
	
	/*
	 * A flag denoting whether the client signature is to be created or not.
	 */
	private boolean					createSignature;
	
	/*
	 * The status of the signature validation.
	 */
	private String						status;
	
	/**
	 * Default constructor setting all the fields.
	 * 
	 * @param cacheEntry
	 * 			The corresponding {@code AttachmentCacheEntry}.
	 * @param validationResult
	 * 			The corresponding {@code SignatureValidationResult}.
	 */
	public AttachmentCacheEntryWrapper(AttachmentCacheEntry cacheEntry, SignatureValidationResult validationResult)
	{
		attachmentCacheEntry = cacheEntry;
		signatureValidationResult = validationResult;
		
		if(attachmentCacheEntry.getSignature() != null)
		{
			signatureName = attachmentCacheEntry.getSignature().getName();
		}
		else
		{
			signatureName = "";
		}
		
		attachment = attachmentCacheEntry.getAttachment().getName();
		attachmentSize = cacheEntry.getFileSize();
		createSignature = attachmentCacheEntry.mustCreateSignature();
		signatureSize = cacheEntry.getSignature() != null ? cacheEntry.getSignature().length() : 0;
		
		status = SignatureValidationResult.ValidationResultType.NONE.getExternalDefinition();
		if(validationResult.getValidationResultType() != null)
		{
			status = SignatureValidationResult.ValidationResultType.fromInternalString(validationResult.getValidationResultType()).getExternalDefinition();
		}
	}
	
	/**
	 * Returns the corresponding {@code AttachmentCacheEntry}.
	 * 
	 * @return
	 * 			The corresponding {@code AttachmentCacheEntry}.
	 */
	public AttachmentCacheEntry getAttachmentCacheEntry()
	{
		return attachmentCacheEntry;
	}
	
	/**
	 * Returns the corresponding {@code SignatureValidationResult}.
	 * 
	 * @return
	 * 			The corresponding {@code SignatureValidationResult}.
	 */
	public SignatureValidationResult getSignatureValidationResult()
	{
		return signatureValidationResult;
	}
	
	/**
	 * Returns the name of the corresponding signature file.
	 * 
	 * @return
	 * 			The name of the corresponding signature file.
	 */
	public String getSignatureName()
	{
		return signatureName;
	}
	
	/**
	 * Returns a flag denoting whether the client signature is to be created or not.
	 * 
	 * @return
	 * 			{@code true}, if the client signature is to be created, or {@code false}, if not.
	 */
	public boolean isCreateSignature()
	{
		return createSignature;
	}
	
	/**
	 * Sets a flag denoting whether the client signature is to be created or not.
	 * 
	 * @param createSignature
	 * 			{@code true}, if the client signature is to be created, or {@code false}, if not.
	 */
	public void setCreateSignature(boolean createSignature)
	{
		this.createSignature = createSignature;
	}
	
	/**
	 * Returns the name of the attachment.
	 * 
	 * @return
	 * 			The name of the attachment.
	 */
	public String getAttachment()
	{
		return attachment;
	}
	
	/**
	 * Returns the status of the signature validation.
	 * 
	 * @return
	 * 			The status of the signature validation.
	 */
	public String getStatus()
	{
		return status;
	}
	
	/**
	 * Returns the size of the corresponding signature file.
	 * 
	 * @return
	 * 			The size of the corresponding signature file in B.
	 */
	public long getSignatureSize()
	{
		return signatureSize;
	}
	
	/**
	 * Returns the size of the attachment.
	 * 
	 * @return
	 * 			The size of the attachment in B.
	 */
	public long getAttachmentSize()
	{
		return attachmentSize;
	}
	
	/**
	 * Returns the size of the attachment in KB.
	 * The result is rounded to {@code long}.
	 * 
	 * @return
	 * 			The size of the attachment in KB.
	 */
	public long getAttachmentSizeInKB()
	{
		return SizeConvertUtil.getFileSizeInKB(attachmentSize).longValueExact();
	}
}

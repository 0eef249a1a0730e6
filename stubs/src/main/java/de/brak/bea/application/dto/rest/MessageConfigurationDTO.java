// Stand-in for the mailbox server's message configuration DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MessageConfigurationDTO {

    private List<String> attachmentExtensionBlacklist;

    private Integer maxAttachmentCount;

    private Long maxAttachmentSizeInKB;

    private int attachmentHandlingNoThreads;

    private int attachmentHandlingNoRetries;

    private int attachmentSignatureVerifyNoThreads;

    private int maxSizeAttachmentsPerContainerKB;

    private int maxNoAttachmentsPerContainer;

    private int thresholdForAttachmentBulkLogic;

    private Integer maxFileSizeKBCryptInPureMemory;

    private Integer maxFileSizeKBRestrictThreadsFor32Bit;

    private boolean clientIncludeAdditionalAttachmentBase64InOSCIMessageForExport;

    private boolean clientIncludeAdditionalAttachmentBase64InOSCIMessageForVerify;

    private int initializationVectorLengthForSendingMessages;
}

// Stand-in for the OSCI/VHN2 library's integrity check result (outside library, not served): the unmatched attachments and hash values.
package de.brak.bea.osci.vhn2.service.impl;

import java.util.List;

import lombok.Getter;

@Getter
public class IntegrityResult {

    public enum Result {
        MATCH,
        /** Hash values of the VHN without an attachment. */
        MISSING_ATTACHMENTS,
        /** Attachments without a hash value in the VHN. */
        MISSING_HASH_VALUES,
        MISSING_ATTACHMENTS_AND_HASH_VALUES
    }

    private final Result result;
    private final List<String> notMatchedAttachments;
    private final List<String> notMatchedHashValues;

    IntegrityResult(List<String> notMatchedAttachments, List<String> notMatchedHashValues) {
        this.notMatchedAttachments = notMatchedAttachments;
        this.notMatchedHashValues = notMatchedHashValues;
        if (notMatchedAttachments.isEmpty()) {
            result = notMatchedHashValues.isEmpty() ? Result.MATCH : Result.MISSING_ATTACHMENTS;
        } else {
            result = notMatchedHashValues.isEmpty() ? Result.MISSING_HASH_VALUES : Result.MISSING_ATTACHMENTS_AND_HASH_VALUES;
        }
    }
}

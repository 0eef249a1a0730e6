// Stand-in for the validation result library's PAdES signature revision (outside library, not served): a record.
package de.brak.bea.validation.dto.v1.pades;

import de.brak.bea.validation.dto.v1.DigestAlgorithm;

public record PdfSignatureRevision(String name, byte[] cms, DigestAlgorithm digestAlgorithm, byte[] digestValue,
        PdfSignatureRevisionData signatureDictionary, boolean allOriginalBytesCovered) {
}

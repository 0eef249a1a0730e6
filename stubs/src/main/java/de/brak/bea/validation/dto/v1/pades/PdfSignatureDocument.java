// Stand-in for the validation result library's PAdES document result (outside library, not served): a record.
package de.brak.bea.validation.dto.v1.pades;

import java.util.List;

public record PdfSignatureDocument(String name, List<PdfSignatureRevision> revisions) {
}

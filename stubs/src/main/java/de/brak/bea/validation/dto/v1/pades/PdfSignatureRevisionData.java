// Stand-in for the validation result library's PDF signature dictionary data (outside library, not served): a record.
package de.brak.bea.validation.dto.v1.pades;

import java.util.Date;
import java.util.List;

public record PdfSignatureRevisionData(String signerName, String contactInfo, String location, String reason,
        String filter, String subFilter, Date signingDate, List<Integer> byteRange) {
}

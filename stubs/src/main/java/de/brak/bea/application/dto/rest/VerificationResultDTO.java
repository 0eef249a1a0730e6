// Stand-in for the mailbox server's verification result DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VerificationResultDTO {

    private Long messageId;

    private VerificationResultStatus status;

    private String html;

    private String xml;

    public enum VerificationResultStatus {
        SUCCESS("erfolgreich"), PARTIAL("teilweise erfolgreich"), FAILED("fehlgeschlagen");

        private final String displayName;

        VerificationResultStatus(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}

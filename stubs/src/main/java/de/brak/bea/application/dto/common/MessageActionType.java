// Stand-in for the mailbox server's message action enum (outside library, not served).
package de.brak.bea.application.dto.common;

public enum MessageActionType {
    READ
}

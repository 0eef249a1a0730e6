// Stand-in for the mailbox server's privilege type enum (outside library, not served).
package de.brak.bea.application.dto.rest;

public enum PrivilegeTypeDTO {
    AUTH
}

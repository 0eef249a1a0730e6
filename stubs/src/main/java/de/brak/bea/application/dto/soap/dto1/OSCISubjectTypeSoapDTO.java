// Stand-in for the mailbox server's SOAP OSCI subject type enum (outside library, not served); constants named as MessageDTO.OSCISubjectTypeDTO.
package de.brak.bea.application.dto.soap.dto1;

public enum OSCISubjectTypeSoapDTO {
    NACHRICHT
}

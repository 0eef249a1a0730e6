// Stand-in for the mailbox server's EGVP process card request DTO (outside library, not served): the project only names the type.
package de.brak.bea.application.dto.rest;

public class FetchEgvpProcessCardDTO {
}

// Stand-in for the mailbox server's process card list DTO (outside library, not served): the project only names the type.
package de.brak.bea.application.dto.rest;

public class ProcessCardListDTO {
}

// Stand-in for the mailbox server's speed test file DTO (outside library, not served): the project only names the type.
package de.brak.bea.application.dto.rest;

public class SpeedFileDTO {
}

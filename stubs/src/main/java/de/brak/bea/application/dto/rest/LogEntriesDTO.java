// Stand-in for the mailbox server's log entries DTO (outside library, not served): plain data holder with a live list.
package de.brak.bea.application.dto.rest;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class LogEntriesDTO {

    private final List<String> logEntries = new ArrayList<>();
}

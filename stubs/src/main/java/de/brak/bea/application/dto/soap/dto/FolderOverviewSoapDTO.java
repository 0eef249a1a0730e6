// Stand-in for the mailbox server's SOAP folder overview, with a live list (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class FolderOverviewSoapDTO {

    private final List<MessageOverviewSoapDTO> messageOverviews = new ArrayList<>();
}

// Stand-in for the mailbox server's folder overview DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FolderOverviewDTO {

    private List<MessageOverviewDTO> messageOverviews = new ArrayList<>();
}

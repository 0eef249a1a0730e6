// Stand-in for the mailbox server's REST form of a SOAP folder overview (outside library, not served).
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.rest.FolderOverviewDTO;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class FolderOverviewDtoWrapper {

    private final FolderOverviewDTO folderOverviewDTO;
}

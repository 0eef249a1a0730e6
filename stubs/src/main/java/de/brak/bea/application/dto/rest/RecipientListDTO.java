// Stand-in for the mailbox server's recipient (distribution) list DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RecipientListDTO {

    private List<RecipientDTO> recipients = new ArrayList<>();
}

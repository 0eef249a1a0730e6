// Stand-in for the mailbox server's XJustiz version DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.common;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class JustizVersion {

    private String semanticVersion;
}

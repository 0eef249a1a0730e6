// Stand-in for the mailbox server's holder of the metadata that goes back into the SOAP form (outside library, not served).
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.common.MetaData;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class MetaDataWrapper {

    private MetaData metaData;
}

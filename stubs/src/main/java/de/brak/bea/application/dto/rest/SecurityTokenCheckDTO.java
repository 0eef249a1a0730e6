// Stand-in for the mailbox server's security token check DTO (outside library, not served): the thumbprints to check and the server's answer per thumbprint.
package de.brak.bea.application.dto.rest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SecurityTokenCheckDTO {

    private List<String> certificateThumbprints = new ArrayList<>();

    private Map<String, TokenDTO> checkedCertificateThumbprints = new HashMap<>();

    public void addCertificateThumbprint(String thumbprint) {
        certificateThumbprints.add(thumbprint);
    }
}

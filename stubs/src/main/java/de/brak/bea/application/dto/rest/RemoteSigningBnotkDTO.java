// Stand-in for the mailbox server's remote signing settings DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

import java.net.URL;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RemoteSigningBnotkDTO {

    private boolean enabled;

    private URL idPUrl;

    private URL keyManagerUrl;

    private URL signingUrl;

    private List<byte[]> trustedCertificates;
}

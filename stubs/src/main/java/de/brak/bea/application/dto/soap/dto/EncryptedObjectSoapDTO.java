// Stand-in for the mailbox server's SOAP encrypted message part, with a live key info list (outside library, not served): plain data holder.
package de.brak.bea.application.dto.soap.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EncryptedObjectSoapDTO {

    private String encName;

    private byte[] encData;

    private byte[] encIv;

    private byte[] encTag;

    @Setter(AccessLevel.NONE)
    private final List<EncKeyInfoSoapDTO> encKeyInfo = new ArrayList<>();
}

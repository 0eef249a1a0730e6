// Stand-in for the mailbox server's signed privilege converter (outside library, not served): copies a signed privilege into the SOAP form, field by field.
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.rest.SignedPrivilegeDTO;
import de.brak.bea.application.dto.soap.dto.SignedPrivilegeSoapDTO;

public final class SignedPrivilegeConverterUtil {

    private SignedPrivilegeConverterUtil() {
    }

    public static SignedPrivilegeSoapDTO convertToSoap(SignedPrivilegeDTO dto) {
        if (dto == null) {
            return null;
        }
        SignedPrivilegeSoapDTO soap = new SignedPrivilegeSoapDTO();
        soap.setPostboxSafeId(dto.getPostboxSafeId());
        soap.setPrivilegeType(dto.getPrivilegeType() == null ? null : dto.getPrivilegeType().name());
        soap.setSecurityTokenId(dto.getSecurityTokenId());
        soap.setSignature(dto.getSignature());
        return soap;
    }
}

// Stand-in for the identity provider's response schema bean (outside library, not served): JAXB bean for the signed answer.
package de.dalrefen.gov.autent.challengeresponse.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import lombok.Setter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Response", propOrder = {"hashOID", "rawSignature", "certificate", "attributeCertificate"})
public class Response {

    @Setter
    private String hashOID;

    @Setter
    private byte[] rawSignature;

    /** DER encoded certificates, signer first. */
    private List<byte[]> certificate;

    /** DER encoded attribute certificates. */
    private List<byte[]> attributeCertificate;

    public List<byte[]> getCertificate() {
        if (certificate == null) {
            certificate = new ArrayList<>();
        }
        return certificate;
    }

    public List<byte[]> getAttributeCertificate() {
        if (attributeCertificate == null) {
            attributeCertificate = new ArrayList<>();
        }
        return attributeCertificate;
    }
}

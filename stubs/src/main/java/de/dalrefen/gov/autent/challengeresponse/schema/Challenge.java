// Stand-in for the identity provider's challenge schema bean (outside library, not served): JAXB bean for the challenge the server sends.
package de.dalrefen.gov.autent.challengeresponse.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;

@Getter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Challenge", propOrder = {"value", "hashOID"})
public class Challenge {

    /** The bytes to sign. */
    private byte[] value;

    /** OID of the hash algorithm the server asks for. */
    private String hashOID;
}

// Stand-in for the identity provider's challenge-response schema bean (outside library, not served): JAXB bean wrapping the response.
package de.dalrefen.gov.autent.challengeresponse.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChallengeResponse")
public class ChallengeResponse {

    @XmlElement(name = "return")
    private Response response;

    public void setReturn(Response response) {
        this.response = response;
    }
}

// Stand-in for the identity provider's challenge-response schema registry (outside library, not served): JAXB ObjectFactory of the beans and elements.
package de.dalrefen.gov.autent.challengeresponse.schema;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final String NAMESPACE = "http://www.bos-bremen.de/challengeResponse";

    public ChallengeResponse createChallengeResponse() {
        return new ChallengeResponse();
    }

    public Response createResponse() {
        return new Response();
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "challengeResponse")
    public JAXBElement<ChallengeResponse> createChallengeResponse(ChallengeResponse value) {
        return new JAXBElement<>(new QName(NAMESPACE, "challengeResponse"), ChallengeResponse.class, value);
    }

    /** The element the server's challenge comes in (registers Challenge with the JAXB context). */
    @XmlElementDecl(namespace = NAMESPACE, name = "challenge")
    public JAXBElement<Challenge> createChallenge(Challenge value) {
        return new JAXBElement<>(new QName(NAMESPACE, "challenge"), Challenge.class, value);
    }
}

// Stand-in for the identity provider's challenge-response schema binding (outside library, not served): namespace of the JAXB beans.
@XmlSchema(namespace = "http://www.bos-bremen.de/challengeResponse", elementFormDefault = XmlNsForm.QUALIFIED)
package de.dalrefen.gov.autent.challengeresponse.schema;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

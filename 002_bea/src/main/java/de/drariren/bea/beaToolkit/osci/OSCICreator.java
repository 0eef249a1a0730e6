/*
 * Assembles the parts of an outgoing message as a list of named descriptions that
 * CoCoCreator.getCocoByDescriptions can pack into a container. create marshals a message record
 * and a business-card record with JAXB, adds their XSL stylesheets from the classpath, and appends
 * a generated manufacturer list. The card is filled from an identity loaded for the sender's id
 * through the configured communicator. The manufacturer list needs configuration that must be set
 * on the toolkit context beforehand.
 */
package de.drariren.bea.beaToolkit.osci;

import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.ManufacturerConfigDTO;
import de.drariren.bea.beaToolkit.communication.Communicator;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.beaToolkit.osci.model.CoCoDescription;
import de.drariren.bea.beaToolkit.osci.model.Nachricht;
import de.drariren.bea.beaToolkit.osci.model.Visitenkarte;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

@SuppressWarnings("javadoc")
public class OSCICreator {

    /**
     * Dieses Verfahren dient zur Erstellung des gesamten OSCI- Objekts mit allen
     * übergebenen Dateien (= CoCos also "OSCI- Container"
     *
     * @param subject OSCI Subject
     * @param body Message Body
     * @param messageDTO Message Data to send
     * @param sessionID
     * @return OSCI Object with "nachricht.xml"
     * @throws JAXBException JAXB Exception
     * @throws BeaException
     */
    public static List<CoCoDescription> create(final String subject, final String body, final MessageDTO messageDTO, final String sessionID) throws JAXBException, BeaException {

        // Produces five parts in this order: nachricht.xml, nachricht.xsl, visitenkarte.xml,
        // visitenkarte.xsl and herstellerinformation.xml.
        List<CoCoDescription> result = new ArrayList<>();

        Nachricht nachricht = new Nachricht();
        nachricht.setBetreff(subject);
        nachricht.setFreitext(body);

        // The recipient id here and the card's external and user ids all come from the message's
        // sender safe id.
        nachricht.setEmpfaengerkennung(messageDTO.getMetaData().getSender().getSafeId());
        nachricht.setNachrichtentyp(messageDTO.getOsciSubject().getDisplayName());

        nachricht.setAktenzeichen_Absender(messageDTO.getMetaData().getReferenceNumber());
        nachricht.setAktenzeichen_Empfaenger(messageDTO.getMetaData().getReferenceJustice());
        // The signature level is always the code for no signature, whatever the message.
        nachricht.setSignaturniveau(SignatureLevel.KeineSignatur.getLevel());

        result.add(new CoCoDescription("nachricht.xml", getXML(nachricht).getBytes(BeaToolkitContext.getInstance().getDefaultEncoding())));
        // Stylesheets are passed as resource streams, and getResourceAsStream yields null if the
        // resource is absent from the classpath.
        result.add(new CoCoDescription("nachricht.xsl", OSCICreator.class.getResourceAsStream("/osci/nachricht.xsl")));

        //Hier kommt Visitenkarte:

        IdentityDTO identity;
        Communicator communicator = CommunicatorFactory.getCommunicator();

        // Without a communicator a blank identity is used, so the card fields take whatever that
        // empty object returns.
        if (communicator != null) {
            identity = communicator.loadIdentity(messageDTO.getMetaData().getSender().getSafeId(), sessionID);
        } else {
            identity = new IdentityDTO();
        }

        Visitenkarte visitenkarte = new Visitenkarte();
        visitenkarte.setName(identity.getvCardName());
        visitenkarte.setExterne_ID(messageDTO.getMetaData().getSender().getSafeId());
        visitenkarte.setNutzer_ID(messageDTO.getMetaData().getSender().getSafeId());
        visitenkarte.setAnrede(identity.getvCardAnrede());
        visitenkarte.setTitel(identity.getvCardAkademischerGrad());
        visitenkarte.setBundesland(identity.getvCardBundesland());
        visitenkarte.setE_Mail(identity.getvCardEMail());
        visitenkarte.setFax(identity.getvCardFax());
        visitenkarte.setHausnummer(identity.getvCardHausnummer());
        visitenkarte.setLand(identity.getvCardLand());
        visitenkarte.setMobiltelefon(identity.getvCardMobiltelefon());
        visitenkarte.setOrganisation(identity.getvCardOrganisation());
        visitenkarte.setOrt(identity.getvCardOrt());
        visitenkarte.setPostleitzahl(identity.getvCardPostleitzahl());
        visitenkarte.setStrasse(identity.getvCardStrasse());
        visitenkarte.setTelefon(identity.getvCardTelefon());
        visitenkarte.setVorname(identity.getvCardVorname());

        result.add(new CoCoDescription("visitenkarte.xml", getXML(visitenkarte).getBytes(BeaToolkitContext.getInstance().getDefaultEncoding())));
        result.add(new CoCoDescription("visitenkarte.xsl", OSCICreator.class.getResourceAsStream("/osci/visitenkarte.xsl")));

        result.add(new CoCoDescription("herstellerinformation.xml", getHerstellerinformation()));

        return result;
    }

    /**
     * @return the inputstream containing a herstellerinformation.xml
     */
    private static InputStream getHerstellerinformation() {

        // The XML is built by string concatenation, and manufacturer values are inserted as they
        // are, without escaping.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Herstellerinformationen xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"herstellerinformation.xsd\">\n");

        // The primary manufacturer configuration is required. Without it no part list can be
        // built, and create fails with this exception.
        if (BeaToolkitContext.getInstance().getBeAManufacturerConfig() == null) {
            throw new IllegalStateException("The beA-ManufacturerConfig has not been set. On KSW-Toolkit, please call KSWToolkit.getInstance().setBeaManufacturerConfig(GetConfigurationResponse configuration) first "
                            + "with an appropriate GetConfigurationResponse object, available at SOAP interface (BeAServiceV*PortType.getConfiguration(GetConfigurationRequest))");
        }


        // Entries follow a fixed order: the primary config, then the client config if present,
        // then each array element. With both single configs and an array of two, that gives four
        // entries.
        addHerstellerInfo(sb, BeaToolkitContext.getInstance().getBeAManufacturerConfig());
        addHerstellerInfo(sb, BeaToolkitContext.getInstance().getBeAClientManufacturerConfig());

        if (BeaToolkitContext.getInstance().getKswManufacturerConfig() != null) {
            for (int i = 0; i < BeaToolkitContext.getInstance().getKswManufacturerConfig().length; i++) {
                addHerstellerInfo(sb, BeaToolkitContext.getInstance().getKswManufacturerConfig()[i]);
            }
        }

        sb.append("</Herstellerinformationen>");

        // UTF-8 is a charset every Java platform must support, so in practice the null branch is
        // not reached.
        try {
            return new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * A null config adds nothing. Otherwise it writes one Herstellerinformation element with the
     * name and version, the producer and the registration id.
     */
    private static void addHerstellerInfo(final StringBuilder sb, final ManufacturerConfigDTO mcd) {
        if (mcd != null) {
            sb.append("<Herstellerinformation>\n<Name_des_Produkts_und_Softwareversion>" + mcd.getProductNameAndVersion() +
                            "</Name_des_Produkts_und_Softwareversion>\n");
            sb.append("<Hersteller_des_Produkts>" + mcd.getProducer() + "</Hersteller_des_Produkts>\n");
            sb.append("<Registrierungs_ID>" + mcd.getRegistrationId() + "</Registrierungs_ID>\n</Herstellerinformation>\n");
        }
    }

    /**
     * Creates a new JAXB context for the object's runtime class on each call and marshals into a
     * string with default marshaller settings.
     */
    private static String getXML(final Object payload) throws JAXBException {
        JAXBContext context = JAXBContext.newInstance(payload.getClass());
        Marshaller m = context.createMarshaller();

        StringWriter writer = new StringWriter();
        m.marshal(payload, writer);
        return writer.toString();
    }

}

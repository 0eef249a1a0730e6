/*
 * Holds the header data of a message as plain strings and binds them with JAXB to a root element
 * Nachricht, one child element per annotated getter, each named like its field. Setters store any
 * value without checks, so every field may be null, and JAXB leaves out a null element when
 * writing XML.
 */
package de.drariren.bea.beaToolkit.osci.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Nachricht-Pojo
 *
 */
@XmlRootElement(name = "Nachricht")
public class Nachricht {

    /**
     * Private and not annotated, so only the getter and setter pair is bound; a reflective field
     * write that doesn't call setAccessible fails here and has to go through the setter instead.
     */
    private String Nachrichtentyp;

    private String Signaturniveau;

    private String Empfaengerkennung;

    private String Betreff;

    private String Aktenzeichen_Empfaenger;

    private String Aktenzeichen_Absender;

    private String Freitext;

    /**
     * Placed on the getter, the annotation binds the getter and setter pair as one property.
     */
    @XmlElement(name = "Nachrichtentyp")
    public String getNachrichtentyp() {
        return Nachrichtentyp;
    }

    public void setNachrichtentyp(String nachrichtentyp) {
        Nachrichtentyp = nachrichtentyp;
    }

    @XmlElement(name = "Signaturniveau")
    public String getSignaturniveau() {
        return Signaturniveau;
    }

    public void setSignaturniveau(String signaturniveau) {
        Signaturniveau = signaturniveau;
    }

    @XmlElement(name = "Empfaengerkennung")
    public String getEmpfaengerkennung() {
        return Empfaengerkennung;
    }

    public void setEmpfaengerkennung(String empfaengerkennung) {
        Empfaengerkennung = empfaengerkennung;
    }

    @XmlElement(name = "Betreff")
    public String getBetreff() {
        return Betreff;
    }

    public void setBetreff(String betreff) {
        Betreff = betreff;
    }

    @XmlElement(name = "Aktenzeichen_Empfaenger")
    public String getAktenzeichen_Empfaenger() {
        return Aktenzeichen_Empfaenger;
    }

    public void setAktenzeichen_Empfaenger(String aktenzeichen_Empfaenger) {
        Aktenzeichen_Empfaenger = aktenzeichen_Empfaenger;
    }

    @XmlElement(name = "Aktenzeichen_Absender")
    public String getAktenzeichen_Absender() {
        return Aktenzeichen_Absender;
    }

    public void setAktenzeichen_Absender(String aktenzeichen_Absender) {
        Aktenzeichen_Absender = aktenzeichen_Absender;
    }

    @XmlElement(name = "Freitext")
    public String getFreitext() {
        return Freitext;
    }

    public void setFreitext(String freitext) {
        Freitext = freitext;
    }

}

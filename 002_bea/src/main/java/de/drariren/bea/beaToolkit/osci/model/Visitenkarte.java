/*
 * Holds the contact data of a participant, from name and address to phone numbers and identifiers,
 * as plain strings and binds them with JAXB to a root element Visitenkarte. Each getter carries an
 * @XmlElement naming its child element, and its setter completes the property; the private fields
 * themselves are not bound. Nothing is checked on set, so any value may be null, and JAXB omits
 * null elements when writing.
 */
package de.drariren.bea.beaToolkit.osci.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Visitenkarte-Pojo
 *
 */
@XmlRootElement(name="Visitenkarte")
public class Visitenkarte
{
    /**
     * Field names start with a capital and match their element names, except E_Mail. Because only
     * the first letter is upper-cased when a setter name is built by reflection, both Organisation
     * and organisation resolve to setOrganisation.
     */
    private String Organisation;

    private String Anrede;

    private String Titel;

    private String Vorname;

    private String Name;

    private String Strasse;

    private String Hausnummer;

    private String Postleitzahl;

    private String Ort;

    private String Bundesland;

    private String Land;

    private String E_Mail;

    private String Mobiltelefon;

    private String Telefon;

    private String Fax;

    private String Nutzer_ID;

    private String Rollen_ID;

    private String Externe_ID;

    @XmlElement(name = "Organisation")
    public String getOrganisation() {
        return Organisation;
    }

    public void setOrganisation(String organisation) {
        Organisation = organisation;
    }

    @XmlElement(name = "Anrede")
    public String getAnrede() {
        return Anrede;
    }

    public void setAnrede(String anrede) {
        Anrede = anrede;
    }

    @XmlElement(name = "Titel")
    public String getTitel() {
        return Titel;
    }

    public void setTitel(String titel) {
        Titel = titel;
    }

    @XmlElement(name = "Vorname")
    public String getVorname() {
        return Vorname;
    }

    public void setVorname(String vorname) {
        Vorname = vorname;
    }

    @XmlElement(name = "Name")
    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    @XmlElement(name = "Strasse")
    public String getStrasse() {
        return Strasse;
    }

    public void setStrasse(String strasse) {
        Strasse = strasse;
    }

    @XmlElement(name = "Hausnummer")
    public String getHausnummer() {
        return Hausnummer;
    }

    public void setHausnummer(String hausnummer) {
        Hausnummer = hausnummer;
    }

    @XmlElement(name = "Postleitzahl")
    public String getPostleitzahl() {
        return Postleitzahl;
    }

    public void setPostleitzahl(String postleitzahl) {
        Postleitzahl = postleitzahl;
    }

    @XmlElement(name = "Ort")
    public String getOrt() {
        return Ort;
    }

    public void setOrt(String ort) {
        Ort = ort;
    }

    @XmlElement(name = "Bundesland")
    public String getBundesland() {
        return Bundesland;
    }

    public void setBundesland(String bundesland) {
        Bundesland = bundesland;
    }

    @XmlElement(name = "Land")
    public String getLand() {
        return Land;
    }

    public void setLand(String land) {
        Land = land;
    }

    /**
     * The element is named E-Mail with a hyphen, which a Java identifier can't hold, so field and
     * accessors use E_Mail. XML reads and writes E-Mail, while a name-based reflective lookup must
     * use E_Mail, since E-Mail matches no field or setter.
     */
    @XmlElement(name = "E-Mail")
    public String getE_Mail() {
        return E_Mail;
    }

    public void setE_Mail(String e_Mail) {
        E_Mail = e_Mail;
    }

    @XmlElement(name = "Mobiltelefon")
    public String getMobiltelefon() {
        return Mobiltelefon;
    }

    public void setMobiltelefon(String mobiltelefon) {
        Mobiltelefon = mobiltelefon;
    }

    @XmlElement(name = "Telefon")
    public String getTelefon() {
        return Telefon;
    }

    public void setTelefon(String telefon) {
        Telefon = telefon;
    }

    @XmlElement(name = "Fax")
    public String getFax() {
        return Fax;
    }

    public void setFax(String fax) {
        Fax = fax;
    }

    /**
     * Nutzer_ID, Rollen_ID and Externe_ID are kept as strings, so JAXB copies their text unchanged
     * without any numeric parsing.
     */
    @XmlElement(name = "Nutzer_ID")
    public String getNutzer_ID() {
        return Nutzer_ID;
    }

    public void setNutzer_ID(String nutzer_ID) {
        Nutzer_ID = nutzer_ID;
    }

    @XmlElement(name = "Rollen_ID")
    public String getRollen_ID() {
        return Rollen_ID;
    }

    public void setRollen_ID(String rollen_ID) {
        Rollen_ID = rollen_ID;
    }

    @XmlElement(name = "Externe_ID")
    public String getExterne_ID() {
        return Externe_ID;
    }

    public void setExterne_ID(String externe_ID) {
        Externe_ID = externe_ID;
    }
}

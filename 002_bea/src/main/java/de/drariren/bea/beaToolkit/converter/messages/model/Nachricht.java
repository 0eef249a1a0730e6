/*
 * Maps an XML document with root element Nachricht onto a bean of seven string properties for JAXB
 * marshalling and unmarshalling. Each getter carries the XML element name, and JAXB fills the
 * property through the matching setter when reading, so each annotated getter needs a setter of
 * the same property name.
 */
package de.drariren.bea.beaToolkit.converter.messages.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * No constructor is declared, so the implicit public no-argument one lets JAXB create instances
 * while unmarshalling.
 */
@XmlRootElement(name = "Nachricht")
public class Nachricht
  {
    private String nachrichtentyp;

    private String signaturniveau;

    private String empfaengerkennung;

    private String betreff;

    private String aktenzeichenEmpfaenger;

    private String aktenzeichenAbsender;

    private String freitext;

    /**
     * Annotating the getter binds the whole property rather than the private field, and a null
     * value is left out of the marshalled XML.
     */
    @XmlElement(name = "Nachrichtentyp")
    public String getNachrichtentyp()
      {
        return nachrichtentyp;
      }

    public void setNachrichtentyp(String nachrichtentyp)
      {
        this.nachrichtentyp = nachrichtentyp;
      }

    @XmlElement(name = "Signaturniveau")
    public String getSignaturniveau()
      {
        return signaturniveau;
      }

    public void setSignaturniveau(String signaturniveau)
      {
        this.signaturniveau = signaturniveau;
      }

    @XmlElement(name = "Empfaengerkennung")
    public String getEmpfaengerkennung()
      {
        return empfaengerkennung;
      }

    public void setEmpfaengerkennung(String empfaengerkennung)
      {
        this.empfaengerkennung = empfaengerkennung;
      }

    @XmlElement(name = "Betreff")
    public String getBetreff()
      {
        return betreff;
      }

    public void setBetreff(String betreff)
      {
        this.betreff = betreff;
      }

    /**
     * The element name has an underscore and differs from the property name, so this string, not
     * the Java name, must match incoming documents.
     */
    @XmlElement(name = "Aktenzeichen_Empfaenger")
    public String getAktenzeichenEmpfaenger()
      {
        return aktenzeichenEmpfaenger;
      }

    public void setAktenzeichenEmpfaenger(String aktenzeichenEmpfaenger)
      {
        this.aktenzeichenEmpfaenger = aktenzeichenEmpfaenger;
      }

    @XmlElement(name = "Aktenzeichen_Absender")
    public String getAktenzeichenAbsender()
      {
        return aktenzeichenAbsender;
      }

    public void setAktenzeichenAbsender(String aktenzeichenAbsender)
      {
        this.aktenzeichenAbsender = aktenzeichenAbsender;
      }

    @XmlElement(name = "Freitext")
    public String getFreitext()
      {
        return freitext;
      }

    public void setFreitext(String freitext)
      {
        this.freitext = freitext;
      }
  }

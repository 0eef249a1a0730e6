/*
 * Binds an XML document with root element Nachricht to seven string properties, so JAXB can
 * unmarshal it into an instance or marshal one back; each child element maps through an annotated
 * getter and is filled through the matching setter.
 */
package de.drariren.bea.clientSecurity.xml.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** OSCI Message Model Used for the xml parsing */
@XmlRootElement(name = "Nachricht")
public class OsciMessage
{
  /**
   * Under JAXB's default access only the public getter and setter pairs are bound, not these
   * private fields; an element missing from the XML leaves its field null.
   */
  private String nachrichtentyp;
  private String signaturniveau;
  private String empfaengerkennung;
  private String absenderkennung;
  private String betreff;
  private String bezug;
  private String freitext;

  /**
   * The name given here is the exact, case-sensitive XML tag, so renaming the method does not
   * change the mapping.
   */
  @XmlElement(name = "Nachrichtentyp")
  public String getNachrichtentyp()
  {
    return nachrichtentyp;
  }

  /**
   * JAXB fills the property through this setter while unmarshalling.
   */
  public void setNachrichtentyp(String pNachrichtentyp)
  {
    nachrichtentyp = pNachrichtentyp;
  }

  @XmlElement(name = "Signaturniveau")
  public String getSignaturniveau()
  {
    return signaturniveau;
  }

  public void setSignaturniveau(String pSignaturniveau)
  {
    signaturniveau = pSignaturniveau;
  }

  @XmlElement(name = "Empfaengerkennung")
  public String getEmpfaengerkennung()
  {
    return empfaengerkennung;
  }

  public void setEmpfaengerkennung(String pEmpfaengerkennung)
  {
    empfaengerkennung = pEmpfaengerkennung;
  }

  @XmlElement(name = "Absenderkennung")
  public String getAbsenderkennung()
  {
    return absenderkennung;
  }

  public void setAbsenderkennung(String pAbsenderkennung)
  {
    absenderkennung = pAbsenderkennung;
  }

  @XmlElement(name = "Betreff")
  public String getBetreff()
  {
    return betreff;
  }

  public void setBetreff(String pBetreff)
  {
    betreff = pBetreff;
  }

  @XmlElement(name = "Bezug")
  public String getBezug()
  {
    return bezug;
  }

  public void setBezug(String pBezug)
  {
    bezug = pBezug;
  }

  @XmlElement(name = "Freitext")
  public String getFreitext()
  {
    return freitext;
  }

  /**
   * To bind another element, add an annotated getter with a matching setter, as for these seven.
   */
  public void setFreitext(String pFreitext)
  {
    freitext = pFreitext;
  }


}

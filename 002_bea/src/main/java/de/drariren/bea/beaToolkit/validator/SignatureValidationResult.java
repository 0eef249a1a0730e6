package de.drariren.bea.beaToolkit.validator;

import de.drariren.bea.beaToolkit.util.Messages;

/**
 * Struktur zur Uebergabe des Signaturpruefergebnisses
 *
 *
 */
public class SignatureValidationResult
{
  /**
   * Enum mit den Signal-Ergebnissen.
   *
   */
  public static enum ValidationResultType
  {
    /** Referenz gruen */
    GREEN("green", "signature.validation.result.green"),
    /** Referenz gelb */
    YELLOW("yellow", "signature.validation.result.yellow"),
    /** Referenz rot */
    RED("red", "signature.validation.result.red"),
    /** kein Ergebnis */
    NONE("none", "signature.validation.result.none");

    /** Klartext */
    private String internal;

    /** Wert in externer Darstellung */
    private String external;

    /**
     * Konstruktor welcher Enum-Paramter mapped.
     *
     * @param pInternal
     *          ValidationResultType als String der intern nutzen werden soll
     * @param pExternal
     *          ValidationResultType als String der extern genutzt werden soll
     */
    private ValidationResultType(String pInternal, String pExternal)
    {
      internal = pInternal;
      external = pExternal;
    }

    /**
     * Returns internal string representation of ValidationResultType content.
     *
     * @return internal string that indicates the ValidationResultType content
     */
    @Override
    public String toString()
    {
      return internal;
    }

    public String getExternalDefinition()
    {
      // external holds a message key, not display text. The wording shown comes from Messages.
      return Messages.get(external);
    }

    /**
     * Matches the internal name case-insensitively, so "Green" yields GREEN. A null or unknown
     * value throws IllegalArgumentException instead of falling back to NONE.
     */
    public static ValidationResultType fromInternalString(String pValue)
    {
      // NONE is only the starting value. An unmatched input never reaches the return because the
      // not-found path throws.
      ValidationResultType result = NONE;
      boolean found = false;

      if (pValue == null)
      {
        throw new IllegalArgumentException("Value for ValidationResultType must not be null!");
      }

      for (ValidationResultType type : ValidationResultType.values())
      {
        if (pValue.equalsIgnoreCase(type.internal))
        {
          result = type;
          found = true;
          break;
        }
      }

      if (!found)
      {
        throw new IllegalArgumentException("Unknown ValidationResultType [" + pValue + "]!");
      }

      return result;
    }
  }

  /**
   * Stores the internal string form, such as "none", rather than the enum. It stays NONE until a
   * check sets it.
   */
  private String validationResultType = ValidationResultType.NONE.toString();

  private String validationContentHTML;

  private String validationContentXML;

  /**
   * Set by the validator only. It is true only when every checked certificate had a qualified
   * level and a green signal.
   */
  private boolean qES;

  /**
   * Getter fuer den Ergebnistyp der Pruefung.
   *
   * @return the validationResultType
   */
  public String getValidationResultType()
  {
    return validationResultType;
  }

  /**
   * Setter fuer den Ergebnistyp der Pruefung.
   *
   * @param pValidationResultType
   *          the validationResultType to set
   */
  public void setValidationResultType(String pValidationResultType)
  {
    validationResultType = pValidationResultType;
  }

  /**
   * Getter fuer den Prueferebnis in HTML Darstellung.
   *
   * @return the validationContent
   */
  public String getValidationContentHTML()
  {
    return validationContentHTML;
  }

  /**
   * Setter fuer den Prueferebnis in HTML Darstellung.
   *
   * @param pValidationContent
   *          the validationContent to set
   */
  public void setValidationContentHTML(String pValidationContent)
  {
    validationContentHTML = pValidationContent;
  }

  /**
   * Getter fuer das Prueferebnis in XML Darstellung.
   *
   * @return the validationContentXML
   */
  public String getValidationContentXML()
  {
    return validationContentXML;
  }

  /**
   * Setter fuer das Prueferebnis in XML Darstellung.
   *
   * @param pValidationContent
   *          the validationContentXML to set
   */
  public void setValidationContentXML(String pValidationContent)
  {
    validationContentXML = pValidationContent;
  }

  public boolean isqES()
  {
    return qES;
  }

  public void setqES(boolean pQES)
  {
    qES = pQES;
  }

}

/*
 * Carries the outcome of a signature check: a result type kept as its internal string, HTML and
 * XML renderings of the check, and a qES flag. The nested enum maps the internal strings green,
 * yellow, red and none to message keys for localized labels. Callers store type.toString() through
 * setValidationResultType and turn it back with fromInternalString, which rejects any other
 * string.
 */
package de.drariren.bea.beaToolkit.validator;

import de.drariren.bea.beaToolkit.util.Messages;

public class SignatureValidationResult
{

  /**
   * Starts as "none", NONE's internal value, so a result that is never set still parses with
   * fromInternalString; any value set later must be one of the four internal strings, case
   * ignored, or parsing it throws.
   */
  private String validationResultType = ValidationResultType.NONE.toString();

  private String validationContentHTML;

  private String validationContentXML;

  private boolean qES;

  /**
   * @return the validationResultType
   */
  public String getValidationResultType()
  {
    return validationResultType;
  }


  /**
   * @param validationResultType the validationResultType to set
   */
  public void setValidationResultType(String validationResultType)
  {
    this.validationResultType = validationResultType;
  }


  /**
   * @return the validationContent
   */
  public String getValidationContentHTML()
  {
    return validationContentHTML;
  }

  /**
   * @param validationContent the validationContent to set
   */
  public void setValidationContentHTML(String validationContent)
  {
    this.validationContentHTML = validationContent;
  }

  /**
   * @return the validationContent
   */
  public String getValidationContentXML()
  {
    return validationContentXML;
  }

  /**
   * @param validationContent the validationContent to set
   */
  public void setValidationContentXML(String validationContent)
  {
    this.validationContentXML = validationContent;
  }


  public boolean isqES()
  {
    return qES;
  }


  public void setqES(boolean qES)
  {
    this.qES = qES;
  }


  /**
   * Enumeration für das Validation Result
   */
  public enum ValidationResultType
  {
    GREEN("green", "signature.validation.result.green"), YELLOW("yellow", "signature.validation.result.yellow"), RED(
      "red", "signature.validation.result.red"), NONE("none", "signature.validation.result.none");

    /**
     * interne (nicht-lokalisierte) Definition
     */
    private String internal;

    /**
     * Key für die externe (lokalisierte) Definition
     */
    private String external;

    private ValidationResultType(String value, String externalValue)
    {
      internal = value;
      external = externalValue;
    }

    /**
     * Compares value with each constant's internal string, ignoring case, so "Yellow" gives
     * YELLOW; null, or a string that matches no constant such as "blue", throws
     * IllegalArgumentException instead of falling back to NONE.
     */
    public static ValidationResultType fromInternalString(String value)
    {
      ValidationResultType result = NONE;
      boolean found = false;

      if (value == null)
      {
        throw new IllegalArgumentException("Value for ValidationResultType must not be null!");
      }
      
      for (ValidationResultType type : ValidationResultType.values())
      {
        if (value.equalsIgnoreCase(type.internal))
        {
          result = type;
          found = true;
          break;
        }
      }

      if (!found)
      {
        throw new IllegalArgumentException("Unknown ValidationResultType [" + value + "]!");
      }

      return result;
    }
    
    /**
     * Returns the internal string, the same form fromInternalString reads, so toString and
     * fromInternalString round-trip.
     */
    @Override
    public String toString()
    {
      return internal;
    }

    /**
     * @return die lokalisierte Darstellungsweise {@link Messages#get(String)}
     */
    public String getExternalDefinition()
    {
      // Looks the key up through Messages on each call instead of keeping the label.
      return Messages.get(external);
    }
    
  }
}

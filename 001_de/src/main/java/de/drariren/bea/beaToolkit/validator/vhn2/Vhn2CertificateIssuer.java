package de.drariren.bea.beaToolkit.validator.vhn2;

import org.apache.commons.lang3.StringUtils;

/**
 * Enum fuer gueltige und bekannte VHN2-Ausstellerzertifikate.
 * 
 */
public enum Vhn2CertificateIssuer
{
  
  /**
   * Aliases match keystore entries ignoring case and must stay unique, since getByAlias returns
   * the first match.
   */
  BEA_VHN_CA("bea-vhn-ca-2017", "bea"),
  BEBPO_VHN_CA("bebpo-vhn-ca-2017", "bebpo"),
  BEN_VHN_CA("ben-vhn-ca-2017", "ben"),
  EBO_VHN_CA("ebo-vhn-ca-2021", "ebo"),
  JUSTIZ_VHN_CA_2017("justiz-vhn-ca-2017", "justiz"),
  OZG_VHN_CA("ozg-vhn-ca-2021", "ozg"),
  EGVP_VHN_CA("egvp-vhn-ca-2021", "egvp"),
  BEST_VHN_CA("best-vhn-ca-2021", "best"),
  TEST_VHN_CA("test-vhn-ca-2021", "test"),
  /**
   * Returned by getByAlias for any alias that has no entry.
   */
  UNKNOWN("unknown", "unknown"),
  OSCI_SENDER_DEV("osci-sender-dev", "osci-sender-dev"),
  DEMAIL_VHN_CA_2017("de-mail-vhn-ca-2017", "demail");
  
  private final String alias;
  
  private final String issuer;
  
  /**
   * Standard Konstruktor um die 2 Informationen zu setzen
   * @param alias der Alias des Zertifikats
   * @param issuer der Aussteller des Zertifikats
   */
  private Vhn2CertificateIssuer(String alias, String issuer)
  {
    
    this.alias = alias;
    this.issuer = issuer;
    
  }
  
  /**
   * Liefert das Aliase eintrag fuer Zertifikate im KeyStore zurueck.
   */
  public String getAlias()
  {
    
    return this.alias;
    
  }
  
  public String getIssuer()
  {
    
    return this.issuer;
    
  }
  
  /**
   * Wertet das Aliase der Enum Eintraege aus und liefert das eigentliche Enumobjekt zurueck, falls es zum Alias passt.
   * @return UNKNOWN wenn der Parameter auf keinen Eintrag zutrifft
   */
  public static Vhn2CertificateIssuer getByAlias(String alias)
  {
    
    // A null or unmatched alias never throws. It falls through to UNKNOWN.
    for (Vhn2CertificateIssuer item : values())
    {
      // Compares ignoring case, so "BEA-VHN-CA-2017" resolves to BEA_VHN_CA.
      if (StringUtils.equalsIgnoreCase(item.getAlias(), alias))
      {
        return item;
      }
    }
    return UNKNOWN;
  }
  
}

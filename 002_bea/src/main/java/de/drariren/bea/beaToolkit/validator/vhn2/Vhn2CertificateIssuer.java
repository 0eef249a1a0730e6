package de.drariren.bea.beaToolkit.validator.vhn2;

import org.apache.commons.lang3.StringUtils;

/**
 * Enum of possible identifiers of PKI issuers for certificates to sign vhn files.
 */
public enum Vhn2CertificateIssuer {

    BEA_VHN_CA("bea-vhn-ca-2017", "bea"),

    BEBPO_VHN_CA("bepoo-vhn-ca-2017", "bebpo"),

    BEN_VHN_CA("ben-vhn-ca-2017", "ben"),
    
    EBO_VHN_CA("ebo-vhn-ca-2021", "ebo"),
    
    JUSTIZ_VHN_CA_2017("justiz-vhn-ca-2017", "justiz"),

    OZG_VHN_CA("ozg-vhn-ca-2021", "ozg"),
    
    EGVP_VHN_CA("egvp-vhn-ca-2021", "egvp"),

    BEST_VHN_CA("best-vhn-ca-2021", "best"),

    TEST_VHN_CA("test-vhn-ca-2021", "test"),

    UNKNOWN("unknown", "unknown"),

    OSCI_SENDER_DEV("osci-sender-dev", "osci-sender-dev"),

    DEMAIL_VHN_CA_2017("de-mail-vhn-ca-2017", "demail");

    private final String alias;
    
    private final String issuer;

    /**
     * Constructor for enum item.
     * @param alias the value for issuer key in truststore.
     * @param issuer the identifier of PKI issuer for given alias.
     */
    Vhn2CertificateIssuer(String alias, String issuer) {
        this.alias = alias;
        this.issuer = issuer;
    }

    /**
     * The getter of alias for issuer in vhn truststore.
     * @return the alias of issuer.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * The getter of issuer value.
     * @return the issuer identifier.
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * Finds the enum item according to given issuer alias value.
     * @param alias the alias of issuer.
     * @return the found item or UNKNOWN item, if no item for given value was found.
     */
    public static Vhn2CertificateIssuer getByAlias(String alias) {
        for (Vhn2CertificateIssuer item : Vhn2CertificateIssuer.values()) {
            if (StringUtils.equalsIgnoreCase(item.getAlias(), alias)) {
                return item;
            }
        }
        return UNKNOWN;
    }
}

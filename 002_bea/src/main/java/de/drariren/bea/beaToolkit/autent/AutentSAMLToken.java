package de.drariren.bea.beaToolkit.autent;

/**
 * Holds the decoded SAML response text and an authentication certificate byte array;
 * AutentLoginConnection only sets the SAML text.
 */
public class AutentSAMLToken {

    private String samlToken;

    private byte[] authCertificate;


    public byte[] getAuthCertificate() {
        return authCertificate;
    }


    public void setAuthCertificate(byte[] authCertificate) {
        this.authCertificate = authCertificate;
    }


    public String getSamlToken() {
        return samlToken;
    }


    public void setSamlToken(String samlToken) {
        this.samlToken = samlToken;
    }
}

/*
 * Posts the SAML request to the configured autent address and builds an AutentLoginConnection from
 * the form that comes back. The response is scanned for input tags named idProviderUrl,
 * receiverUrl and requestID. All three must be present, or a BeaAuthenticationException carrying
 * the raw response is thrown. receiverUrl, requestID and the toolkit's server certificate, if one
 * is set, configure the ChallengeResponseConnection, while idProviderUrl is kept for the later
 * token fetch.
 */
package de.drariren.bea.beaToolkit.autent;

import de.dalrefen.gov2.server.fastsoap.XmlTagExtractor;
import de.brak.bea.application.dto.rest.AuthentConfigurationDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.exceptions.BeaAuthenticationException;
import de.drariren.bea.beaToolkit.exceptions.BeaConnectionException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * autent connection factory
 *
 */
public class AutentLoginConnectionFactory {

    private static final Logger LOG = LogManager.getLogger(AutentLoginConnectionFactory.class);


    /**
     * gets a connection with the given address
     * 
     * @param authentConfigurationDTO
     *            containing the authent propeties
     * @param samlRequest
     *            request for the autent integration
     * @return a autent connection
     * @throws BeaAuthenticationException
     * @throws BeaConnectionException
     */
    public static AutentLoginConnection getConnectionForAddress(AuthentConfigurationDTO authentConfigurationDTO,
            byte[] samlRequest)
            throws BeaAuthenticationException,
            BeaConnectionException {
        Map<String, String> neededAttributes = new HashMap<>();
        // Known portal endpoints are replaced by short labels before the address is logged.
        LOG.debug("address " + authentConfigurationDTO.getAddress()
                .replace("https://www.portal.example/gov_autent/async", "PROD_AUT")
                .replace("https://test.portal.example/gov_autent/async", "STA_AUT")
                .replace("https://schulung.portal.example/gov_autent/async", "SPT_AUT"));
        // callSSL Base64-encodes and form-encodes the request and turns any I/O or URI failure
        // into a BeaConnectionException, which propagates to the caller.
        String response = AutentSSLConnector.callSSL(authentConfigurationDTO.getAddress(), samlRequest);

        try {
            int startpos = 0;
            // Every input tag is checked against all three names, so a later tag with the same
            // name overwrites the earlier value.
            while (true) {
                XmlTagExtractor.TagDescription extract = XmlTagExtractor.extract(response, "input", startpos);
                startpos = extract.pos + 1;
                if (startpos > 0) {
                    extractValue(extract, "idProviderUrl", neededAttributes);
                    extractValue(extract, "receiverUrl", neededAttributes);
                    extractValue(extract, "requestID", neededAttributes);
                    LOG.debug("" + startpos);
                }
                else {
                    // end of data
                    break;
                }
            }
            // A missing name and a name with a missing value attribute both count as absent here.
            if (neededAttributes.get("receiverUrl") == null || neededAttributes.get("requestID") == null || neededAttributes.get("idProviderUrl") == null) {
                throw new BeaAuthenticationException(response);
            }
            // A malformed receiverUrl throws URISyntaxException, which is caught below and turns
            // into a null result.
            URI reciverURI = new URI(neededAttributes.get("receiverUrl"));

            String requestID = neededAttributes.get("requestID");

            X509Certificate serverSSLCert = BeaToolkitContext.getInstance().getBeaServerCertificate();

            return new AutentLoginConnection(
                    new ChallengeResponseConnection(reciverURI, requestID, serverSSLCert == null ? null : List.of(serverSSLCert), true, null),
                    neededAttributes.get("idProviderUrl"));
        }
        catch (IllegalArgumentException | URISyntaxException e) {
            LOG.error("can create connection from given values "+neededAttributes, e);
        }
        // Reached only after an URISyntaxException or IllegalArgumentException, so callers must
        // handle null as well as the two thrown exceptions.
        return null;
    }


    /**
     * Stores the tag's value attribute when its name attribute equals expectedName; tags without
     * attributes are skipped.
     */
    private static void extractValue(XmlTagExtractor.TagDescription tag, String expectedName, Map<String, String> neededAttributes) {
        if (tag.attributes != null && expectedName.equals(tag.attributes.get("name"))) {
            neededAttributes.put(expectedName, tag.attributes.get("value"));
        }

    }

}

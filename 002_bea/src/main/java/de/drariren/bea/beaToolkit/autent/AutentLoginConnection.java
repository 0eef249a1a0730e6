/*
 * Signs a server challenge with the user's signing key and exchanges the accepted signature for a
 * SAML token. connect reads the challenge and the requested hash OID from the shared
 * ChallengeResponseConnection. It signs the challenge with the key from the LocalCryptoInformation
 * key store, using the OCF provider for smartcards, and sends back the signature and certificate.
 * Once the response is accepted, parseSAMLTokenFromIdProviderURL posts the refID taken from
 * idProviderUrl and reads the SAMLResponse input from the returned page. PIN length or timeout
 * errors, and a confirmed wrong PIN, restart the whole sequence; the other failures show an alert
 * and end with null.
 */
package de.drariren.bea.beaToolkit.autent;

import de.dalrefen.basecard.common.crypto.Algorithm;
import de.dalrefen.basecard.common.crypto.UsageRelated;
import de.dalrefen.commons.base64.Base64;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.dalrefen.gov2.jca_provider.SignatureNotYetInitializedException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputCancelledException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputTimeoutException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputTooLongException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputTooShortException;
import de.dalrefen.gov2.jca_provider.SignatureRetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.SignatureWrongPINException;
import de.dalrefen.gov2.server.fastsoap.XmlTagExtractor;
import de.brak.bea.application.dto.rest.AuthentConfigurationDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.exceptions.BeaConnectionException;
import de.drariren.bea.beaToolkit.ui.ConfirmKey;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.util.McardErrorCodeUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;

import javafx.scene.control.Alert;

import javax.xml.bind.JAXBException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * helper class to start the autentLogin
 *
 */
public class AutentLoginConnection {

    private static final Logger LOG = LogManager.getLogger(AutentLoginConnection.class);

    /**
     * Supplies the challenge and receives the signed response; AutentLoginConnectionFactory builds
     * it from the receiverUrl and requestID found on the autent page.
     */
    private final ChallengeResponseConnection challengeResponse;

    /**
     * Must contain "refID=", because the part after it is posted back when the token page is
     * fetched.
     */
    private final String idProviderUrl;


    public AutentLoginConnection(ChallengeResponseConnection challengeResponse, String idProviderUrl) {
        this.challengeResponse = challengeResponse;
        this.idProviderUrl = idProviderUrl;
    }


    /**
     * calls the login with autent
     * 
     * @param cryptoInformation
     *            containing the private key
     * @param authentConfigurationDTO
     *            containing the authent propeties
     * @return the saml-token
     */
    public AutentSAMLToken connect(LocalCryptoInformation cryptoInformation,
            AuthentConfigurationDTO authentConfigurationDTO)
            throws BeaConnectionException
    {
        boolean retry = false;
        do {
            // Reset at the top of each pass, so only a catch block that sets it to true repeats
            // the fetch-challenge, sign and send sequence.
            retry = false;
            try {
                // collect the challenge
                byte[] challenge = challengeResponse.getChallengeValue();
                // The OID is only logged and passed back unchanged with the signature; it does not
                // select the signing algorithm.
                String algOid = challengeResponse.getRequestedHashOID();
                X509Certificate sigCert = cryptoInformation.getCipherWorker().getCertificate(cryptoInformation.getSignAlias());
                // The card-specific PIN exceptions caught below can come from any call in this try
                // block, not only from signing.
                PrivateKey sigKey = (PrivateKey) cryptoInformation.getCipherWorker().getKeyStore().getKey(cryptoInformation.getSignAlias(), cryptoInformation.getCipherWorker().getPassword());

                // select the signature provider, smartcards use OCF
                String signatureProvider = BeaToolkitContext.getSecurityProviderName();
                // dump casts the key to OCFPrivateKey, so this branch relies on a smartcard key
                // store holding OCF keys.
                if (cryptoInformation.isSmartcard()) {
                    signatureProvider = "OCF";
                    dump(sigKey, UsageRelated.Usage.AUTHENTICATION);
                    dump(sigKey, UsageRelated.Usage.SIGNATURE);
                }

                // The configured signature algorithm and the toolkit's scheme suffix are joined
                // with no separator, so together they must form a name the chosen provider knows.
                // Otherwise getInstance throws, and the failure ends in the unreachable alert
                // below.
                String algorithm = authentConfigurationDTO.getSigAlgorithm() + BeaToolkitContext.getInstance().getSignatureSchemeJCEJCA();
                LOG.debug("call Signature.getInstance with algorithm " + algorithm);
                LOG.debug("PrivateKey.algorithm " + sigKey.getAlgorithm());
                LOG.debug("AlorithmOID from the ChallengeResponse " + algOid);

                Signature sig = Signature.getInstance(algorithm, signatureProvider);
                sig.initSign(sigKey);
                sig.update(challenge);

                LinkedList<X509Certificate> certList = new LinkedList<>();
                certList.add(sigCert);
                // Only the signing certificate is sent as the chain. If sendResponse returns
                // false, no catch runs and retry stays false, so the loop ends and null is
                // returned without any alert.
                if (challengeResponse.sendResponse(sig.sign(), algOid, certList, new LinkedList<>())) {
                    return parseSAMLTokenFromIdProviderURL();
                }
            }
            catch (SignaturePINInputTooLongException e) {
                // PIN too long, too short or timed out lets the user try again; the next pass
                // fetches a fresh challenge before signing.
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.SIGN_ACTION_PIN_INPUT_TOO_LONG_MSG, Alert.AlertType.ERROR);
                retry = true;
            }
            catch (SignaturePINInputTooShortException e) {
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.SIGN_ACTION_PIN_INPUT_TOO_SHORT_MSG, Alert.AlertType.ERROR);
                retry = true;
            }
            catch (SignaturePINInputTimeoutException e) {
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.SIGN_ACTION_PIN_INPUT_TIMEOUT_MSG, Alert.AlertType.ERROR);
                retry = true;
            }
            catch (SignatureRetryCounterExpiredException e) {
                // An expired retry counter ends the loop, and no further PIN attempt is offered.
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.AUTENT_ALERT_CARD_COUNTER_EXPIRED_MSG, Alert.AlertType.ERROR);
                retry = false;
            }
            catch (SignatureWrongPINException e) {
                LOG.warn("wrong pin", e);
                DialogResult result =
                        DialogFactory.getInstance().popConfirmationAlertOkCancel(StartType.IN_NEW_THREAD, ConfirmKey.AUTENT_ALERT_WRONG_PING_MSG, Alert.AlertType.ERROR);
                // The loop retries only when the user presses OK; a null dialog result or a cancel
                // ends the loop.
                retry = result != null && result.getReason() == DialogResult.Reason.CMD_OK;
            }
            catch (SignatureNotYetInitializedException e) {
                LOG.warn("SignatureNotYetInitializedException", e);
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.AUTENT_ALERT_CARD_NOT_INITIALIZED_MSG, Alert.AlertType.ERROR);
                retry = false;

            }
            catch (SignaturePINInputCancelledException e) {
                // The alert text comes from the card error code carried by the exception, not from
                // a fixed key.
                WarningKey warningKey = McardErrorCodeUtil.getWarningKey(e.getErrorCode());
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, warningKey, Alert.AlertType.ERROR);
                retry = false;
            }
            catch (GeneralSecurityException | IOException | JAXBException e) {
                // Key store, signature, network and XML failures are all reported as unreachable
                // and are never retried.
                LOG.error("could not send samlTokenRequest", e);
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD, WarningKey.AUTENT_ALERT_UNREACHABLE_MSG, Alert.AlertType.ERROR);
                retry = false;
            }
        } while (retry);

        // null tells the caller that login failed. The user has seen an alert in every case except
        // a false result from sendResponse.
        return null;
    }


    /**
     * Logs the algorithm names the card key offers for one usage; it only works for an
     * OCFPrivateKey because of the cast.
     */
    private void dump(PrivateKey sigKey, UsageRelated.Usage usage) {
        List<Algorithm<OCFPrivateKey, ?>> algorithms = ((OCFPrivateKey) sigKey).getAlgorithms(usage);
        LOG.debug("algorithms: " + usage);
        for (Algorithm<OCFPrivateKey, ?> algorithm : algorithms) {
            LOG.debug("  - " + algorithm.getAlgorithmName() + ", " + algorithm.getAlternativeAlgorithmName());
        }
    }


    private AutentSAMLToken parseSAMLTokenFromIdProviderURL() throws IOException, BeaConnectionException {
        // Takes the text between the first and second "refID=" in idProviderUrl, so
        // "...?refID=abc" posts "refID=abc". callSSL then wraps this as a Base64 SAMLRequest form
        // field. If the URL has no "refID=", index 1 is out of range and connect does not catch
        // the exception.
        String samlTokenSeite = AutentSSLConnector.callSSL(idProviderUrl, ("refID=" + idProviderUrl.split("refID=")[1]).getBytes());
        AutentSAMLToken token = new AutentSAMLToken();
        int startpos = 0;
        // Each pass reads the next input tag from startpos. A tag position below zero makes
        // startpos non-positive, which marks the end of the page.
        while (true) {
            XmlTagExtractor.TagDescription extract = XmlTagExtractor.extract(samlTokenSeite, "input", startpos);
            startpos = extract.pos + 1;
            if (startpos > 0) {
                String extractName = extract.attributes.get("name");
                if (extractName != null && extractName.equals("SAMLResponse")) {
                    // The value is Base64-decoded and turned into text with the platform default
                    // charset. With several SAMLResponse inputs the last one wins, and with none
                    // samlToken stays null.
                    token.setSamlToken(new String(Base64.toBinary(extract.attributes.get("value"))));
                }
            }
            else {
                // end of data
                break;
            }
        }
        return token;
    }
}

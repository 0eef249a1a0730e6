/*
 * Builds a signed privilege record that gives a recipient certificate an authorization or
 * encryption right on a postbox, signed with a key from the local keystore or smartcard.
 * getLocalCryptoInformation finds the crypto information that matches the expected sign
 * certificate of a request. getSignedPrivilegeDTO takes that result and the same request, wraps
 * the recipient's public key in a BRAKSignedPublicKey, signs it and returns the encoding in a
 * SignedPrivilegeDTO. PIN input problems show an error alert and repeat the signing attempt. Other
 * failures show an alert and return null.
 */
package de.drariren.bea.beaToolkit.crypto;

import de.dalrefen.gov2.jca_provider.SignatureNotYetInitializedException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputCancelledException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputTimeoutException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputTooLongException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputTooShortException;
import de.dalrefen.gov2.jca_provider.SignatureRetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.SignatureWrongPINException;
import de.brak.bea.application.dto.rest.AuthConfigurationDTO;
import de.brak.bea.application.dto.rest.PrivilegeTypeDTO;
import de.brak.bea.application.dto.rest.SignPrivilegeRequestDTO;
import de.brak.bea.application.dto.rest.SignedPrivilegeDTO;
import de.drariren.bea.asn1.BRAKSignedPublicKey;
import de.drariren.bea.asn1.BRAKSignedPublicKeyConstants;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.certificateCache.HWTokenController;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.util.McardErrorCodeUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javafx.scene.control.Alert.AlertType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * 
 * Helper class for the 'add sign right' action.
 *
 */
public class AddSignRightHelper {

    /**
     * Private constructor, because the class is only used through its static methods.
     */
    private AddSignRightHelper() {
    }

    /**
     * Logger for this class.
     */
    private static final Logger LOG = LogManager.getLogger(AddSignRightHelper.class);

    private static final String ADD_SIGN_RIGHT_ACTION_ALERT_NO_CARD_DETECTED_MSG_2 = "add.sign.right.action.alert.no.card.detected.msg.2";

    private static final String ADD_SIGN_RIGHT_ACTION_ALERT_NO_CARD_DETECTED_MSG_1 = "add.sign.right.action.alert.no.card.detected.msg.1";

    private static final String ADD_SIGN_RIGHT_ACTION_ALERT_NO_CARD_DETECTED_TITLE = "add.sign.right.action.alert.no.card.detected.title";

    public static LocalCryptoInformation getLocalCryptoInformation(SignPrivilegeRequestDTO signPrivilegeRequest)
                    throws CertificateException,
                    MalformedURLException,
                    IOException {
        // The expected sign certificate arrives as raw bytes. Malformed bytes make the parse below
        // throw a CertificateException to the caller.
        ByteArrayInputStream is = new ByteArrayInputStream(signPrivilegeRequest.getExpectedSignCertificate());
        X509Certificate expectedSignCertificate = (X509Certificate)CertificateFactory.getInstance("x509")
                        .generateCertificate(is);
        // The lookup is keyed by the parsed certificate object, not by the raw bytes.
        return HWTokenController.getInstance().getCrypto(expectedSignCertificate);
    }

    public static SignedPrivilegeDTO getSignedPrivilegeDTO(SignPrivilegeRequestDTO signPrivilegeRequest,
                    LocalCryptoInformation cryptoInformation,
                    AuthConfigurationDTO authentConfigurationDTO)
                    throws CertificateException,
                    IOException,
                    NoSuchAlgorithmException,
                    InvalidKeyException,
                    UnrecoverableKeyException,
                    KeyStoreException,
                    SignatureException {
        Signature signatureCreator = null;
        X509Certificate certificate = null;
        BRAKSignedPublicKey brakKey = null;
        SignedPrivilegeDTO signedPrivilegeDTO = null;

        // A null request returns null without an alert, so callers must treat null as failure,
        // just as they do for the alerted failures further down.
        if (null == signPrivilegeRequest) {
            LOG.error("parameter signPrivilegeRequest is null -> return");
            return null;
        }

        // the recipient certificate (public key) in the signedPrivilegeRequest
        // is used for a new BRAKSignedPublicKey
        byte[] recipientCertificate = signPrivilegeRequest.getRecipientCertificate();
        // The recipient certificate supplies the public key that is being granted a privilege, so
        // without it nothing can be signed.
        if (null == recipientCertificate) {
            LOG.error("recipientCertificate is null -> return");
            return null;
        }

        ByteArrayInputStream is = new ByteArrayInputStream(recipientCertificate);
        // This parse runs before the retry loop, so a malformed recipient certificate reaches the
        // caller as a CertificateException instead of an alert.
        certificate = (X509Certificate)CertificateFactory.getInstance("x509").generateCertificate(is);
        // Every privilege type other than AUTH, including null, is mapped to ENCRYPTION.
        BRAKSignedPublicKeyConstants.Privilege privilege = (PrivilegeTypeDTO.AUTH == signPrivilegeRequest.getPrivilegeType())
                        ? BRAKSignedPublicKeyConstants.Privilege.AUTHORIZATION
                        : BRAKSignedPublicKeyConstants.Privilege.ENCRYPTION;

        // The BRAKSignedPublicKey is built once and reused on every retry. Its signature value is
        // overwritten by each attempt that gets that far.
        brakKey = new BRAKSignedPublicKey(certificate.getPublicKey(),
                                          privilege,
                                          signPrivilegeRequest.getPostboxSafeId(),
                                          signPrivilegeRequest.getVersion());

        // The loop runs again only when a catch block sets this flag to true. A successful attempt
        // returns from inside the try block.
        boolean retryPINInput = false;
        do {
            try {
                // Uses the provider configured in the context, except for smartcards, which always
                // use the provider named "OCF".
                String signatureProvider = BeaToolkitContext.getSecurityProviderName();
                if (cryptoInformation.isSmartcard()) {
                    signatureProvider = "OCF";
                }
                String algorithm = BeaToolkitContext.getInstance().getDigitalSignatureAlgorithmFullName();
                LOG.debug("call Signature.getInstance with algorithm " + algorithm);
                signatureCreator = Signature.getInstance(algorithm, signatureProvider);
                // The signing key is read under the sign alias with a null password and cast to
                // PrivateKey. A null cryptoInformation throws a NullPointerException here, which
                // is caught by the generic handler below.
                signatureCreator.initSign((PrivateKey)cryptoInformation.getCipherWorker()
                                .getKeyStore()
                                .getKey(cryptoInformation.getSignAlias(), null));
                // The signature covers the DER encoding of the signed data, so every field that
                // goes into that data must be set before this call.
                signatureCreator.update(brakKey.getSignedDataDEREncoded());
                brakKey.setSignatureValue(signatureCreator.sign());

                // The parameters come from a separate, uninitialised BC instance of the same
                // algorithm, because the signing instance may come from the OCF provider. Their
                // encoding is parsed as RSASSA-PSS parameters, so a configured algorithm that is
                // not a PSS variant fails here and ends in the generic alert.
                Signature signatureParametersProvider = Signature.getInstance(algorithm, "BC");
                RSASSAPSSparams rsassapsSparams = RSASSAPSSparams.getInstance(signatureParametersProvider.getParameters()
                                .getEncoded());
                AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS,
                                                                                 rsassapsSparams);
                brakKey.setSignatureAlgorithm(signatureAlgorithm);

                // The signer's public key is read from the certificate under the same sign alias
                // as the private key above, so a verifier gets the key that matches the signature.
                brakKey.setSigningPublicKey(cryptoInformation.getCipherWorker()
                                .getCertificate(cryptoInformation.getSignAlias())
                                .getPublicKey());

                signedPrivilegeDTO = new SignedPrivilegeDTO();
                signedPrivilegeDTO.setPostboxSafeId(signPrivilegeRequest.getPostboxSafeId());
                signedPrivilegeDTO.setPrivilegeType(signPrivilegeRequest.getPrivilegeType());
                // The full encoding of brakKey includes the signature value, the algorithm
                // identifier and the signing public key, so the three setters above must run
                // before this call.
                signedPrivilegeDTO.setSignature(brakKey.getEncoded());
                signedPrivilegeDTO.setSecurityTokenId(signPrivilegeRequest.getSecurityTokenId());

                return signedPrivilegeDTO;
            } catch (SignatureWrongPINException e) { // PIN wrong ?
                // A wrong PIN, or a PIN that is too long, too short or timed out, sets the flag,
                // so after the alert the whole signing attempt is rebuilt from a new Signature
                // instance.
                retryPINInput = true;
                DialogFactory.getInstance()
                                .popAlert(WarningKey.ADD_SIGN_RIGHT_ACTION_ALERT_WRONG_PIN_MSG, AlertType.ERROR);
            } catch (SignaturePINInputTooLongException e) { // PIN too long ?
                DialogFactory.getInstance()
                                .popAlert(WarningKey.SIGN_ACTION_PIN_INPUT_TOO_LONG_MSG, AlertType.ERROR);
                retryPINInput = true;
            } catch (SignaturePINInputTooShortException e) { // PIN too short ?
                DialogFactory.getInstance()
                                .popAlert(WarningKey.SIGN_ACTION_PIN_INPUT_TOO_SHORT_MSG, AlertType.ERROR);
                retryPINInput = true;
            } catch (SignaturePINInputTimeoutException e) {
                DialogFactory.getInstance()
                                .popAlert(WarningKey.SIGN_ACTION_PIN_INPUT_TIMEOUT_MSG, AlertType.ERROR);
                retryPINInput = true;
            } catch (SignatureRetryCounterExpiredException e) { // no try
                                                                // counter left.
                DialogFactory.getInstance()
                                .popAlert(WarningKey.SIGN_ACTION_COUNTER_EXPIRED_MSG, AlertType.ERROR);
                // An expired retry counter ends the loop, because further PIN attempts are not
                // possible.
                retryPINInput = false;
            } catch (SignatureNotYetInitializedException e) {
                // The card-not-initialised case is also logged with its stack trace before the
                // alert is shown, and it ends the loop.
                LOG.warn("SignatureNotYetInitializedException", e);
                DialogFactory.getInstance()
                                .popAlert(WarningKey.SIGN_ACTION_CARD_NOT_INITIALIZED_MSG, AlertType.ERROR);
                retryPINInput = false;
            } catch (SignaturePINInputCancelledException e) { // operation
                                                              // cancelled
                final WarningKey warningKey = McardErrorCodeUtil.getWarningKey(e.getErrorCode());
                // For a cancelled PIN input, the alert text is chosen from the card error code by
                // McardErrorCodeUtil instead of a fixed key.
                DialogFactory.getInstance()
                                .popAlert(warningKey, AlertType.ERROR);
                retryPINInput = false;
            } catch (Exception e) {
                // Every other exception raised inside the try block ends up here, including
                // provider lookup, keystore and encoding failures. It shows the default alert and
                // stops retrying.
                LOG.error("could not send samlTokenRequest", e);
                DialogFactory.getInstance()
                                .popAlert(WarningKey.SIGN_ACTION_DEFUALT_MSG, AlertType.ERROR);
                retryPINInput = false;
            }
        } while (retryPINInput);
        // Reached only after a failure that does not allow a retry. The caller gets null once the
        // alert has already been shown.
        return null;
    }

}

/*
 * Signs a privilege for a recipient certificate with a local signing token, showing dialogs when
 * no token is found or PIN input fails. getLocalCryptoInformation finds the token whose
 * certificate matches the expected signing certificate; its result is the cryptoInformation that
 * getSignedPrivilegeDTO needs. getSignedPrivilegeDTO binds the recipient's public key, the
 * privilege kind, the postbox safe id and a version into a BRAKSignedPublicKey. It signs the DER
 * form with the token's private key and returns the encoded structure in a SignedPrivilegeDTO. In
 * the failure cases handled by dialogs, both methods return null instead of throwing.
 */
package de.drariren.bea.beaToolkit.crypto;

import de.dalrefen.gov2.jca_provider.SignatureNotYetInitializedException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputCancelledException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputTimeoutException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputTooLongException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputTooShortException;
import de.dalrefen.gov2.jca_provider.SignatureRetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.SignatureWrongPINException;
import de.brak.bea.application.dto.rest.AuthentConfigurationDTO;
import de.brak.bea.application.dto.rest.PrivilegeTypeDTO;
import de.brak.bea.application.dto.rest.SignPrivilegeRequestDTO;
import de.brak.bea.application.dto.rest.SignedPrivilegeDTO;
import de.drariren.bea.asn1.BRAKSignedPublicKey;
import de.drariren.bea.asn1.BRAKSignedPublicKeyConstants;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.certificateCache.HWTokenController;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.WarningKey;
import de.drariren.bea.beaToolkit.util.McardErrorCodeUtil;
import de.drariren.bea.beaToolkit.util.Messages;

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

import javafx.scene.control.Alert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AddSignRightHelper {

    private static final Logger LOG =
            LogManager.getLogger(AddSignRightHelper.class);

    /**
     * Message keys for the no-card dialog. Its text is MSG_1, then the expected token name, then
     * MSG_2.
     */
    private static final String ADD_SIGN_RIGHT_ACTION_ALERT_NO_CARD_DETECTED_MSG_2 =
            "add.sign.right.action.alert.no.card.detected.msg.2";
    private static final String ADD_SIGN_RIGHT_ACTION_ALERT_NO_CARD_DETECTED_MSG_1 =
            "add.sign.right.action.alert.no.card.detected.msg.1";
    private static final String ADD_SIGN_RIGHT_ACTION_ALERT_NO_CARD_DETECTED_TITLE =
            "add.sign.right.action.alert.no.card.detected.title";


    /**
     * Asks HWTokenController for crypto information matching the expected signing certificate. If
     * none is found, an OK/Cancel confirmation is shown: OK repeats the lookup, and any other
     * answer ends the loop and returns null.
     */
    public static LocalCryptoInformation getLocalCryptoInformation(
            final SignPrivilegeRequestDTO signPrivilegeRequest)
            throws CertificateException, MalformedURLException, IOException {

        ByteArrayInputStream is = new ByteArrayInputStream(signPrivilegeRequest.getExpectedSignCertificate());

        X509Certificate expectedSignCertificate = (X509Certificate)
                CertificateFactory.getInstance("x509").generateCertificate(is);

        boolean retryChooseCard = false;
        do {
            LocalCryptoInformation cryptoInformation = HWTokenController.getInstance().getCrypto(expectedSignCertificate);
            if (cryptoInformation != null) {
                return cryptoInformation;
            } else {
                retryChooseCard =
                        DialogResult.Reason.CMD_OK == DialogFactory.getInstance().popConfirmationAlertOkCancel(StartType.IN_NEW_THREAD,
                                Messages.get(ADD_SIGN_RIGHT_ACTION_ALERT_NO_CARD_DETECTED_TITLE),
                                Messages.get(ADD_SIGN_RIGHT_ACTION_ALERT_NO_CARD_DETECTED_MSG_1)
                                    + signPrivilegeRequest.getExpectedSecurityTokenName()
                                    + Messages.get(ADD_SIGN_RIGHT_ACTION_ALERT_NO_CARD_DETECTED_MSG_2),
                                Alert.AlertType.CONFIRMATION).getReason();
            }
        } while (retryChooseCard);

        return null;
    }


    public static SignedPrivilegeDTO getSignedPrivilegeDTO(
            final SignPrivilegeRequestDTO signPrivilegeRequest,
            final LocalCryptoInformation cryptoInformation,
            final AuthentConfigurationDTO authentConfigurationDTO)
                    throws CertificateException, IOException,
                    NoSuchAlgorithmException, InvalidKeyException,
                    UnrecoverableKeyException, KeyStoreException,
                    SignatureException {

        // A null request or a missing recipient certificate is logged and returns null before any
        // dialog opens or the token is accessed.
        if (signPrivilegeRequest == null) {
            LOG.error("parameter signPrivilegeRequest is null -> return");
            return null;
        }

        final byte[] recipientCertificate = signPrivilegeRequest.getRecipientCertificate();
        if (recipientCertificate == null) {
            LOG.error("recipientCertificate is null -> return");
            return null;
        }

        ByteArrayInputStream is = new ByteArrayInputStream(recipientCertificate);

        X509Certificate certificate = (X509Certificate)
                CertificateFactory.getInstance("x509").generateCertificate(is);

        // Only PrivilegeTypeDTO.AUTH maps to AUTHORIZATION. Every other value, null included, maps
        // to ENCRYPTION.
        final BRAKSignedPublicKeyConstants.Privilege privileg = (signPrivilegeRequest.getPrivilegeType() == PrivilegeTypeDTO.AUTH) ? BRAKSignedPublicKeyConstants.Privilege.AUTHORIZATION : BRAKSignedPublicKeyConstants.Privilege.ENCRYPTION;

        BRAKSignedPublicKey brakKey =
                new BRAKSignedPublicKey(certificate.getPublicKey(),
                        privileg,
                        signPrivilegeRequest.getPostboxSafeId(),
                        signPrivilegeRequest.getVersion());

        // Each pass repeats the whole signing. Only the catch blocks set this flag, because a
        // successful pass returns.
        boolean retryPINInput = false;
        do {
            try {
                // The context's provider is used, unless the token is a smartcard, which signs
                // through OCF.
                String signatureProvider = BeaToolkitContext.getSecurityProviderName();
                if (cryptoInformation.isSmartcard()) {
                    signatureProvider = "OCF";
                }

                // The JCA name is the configured signature algorithm followed by the context's
                // scheme suffix.
                final String algorithm = authentConfigurationDTO.getSigAlgorithm() + BeaToolkitContext.getInstance().getSignatureSchemeJCEJCA();
                LOG.debug("call Signature.getInstance with algorithm " + algorithm);
                Signature signatureCreator = Signature.getInstance(algorithm, signatureProvider);
                // The private key comes from the token's key store under the signing alias, with a
                // null password. A null cryptoInformation or authentConfigurationDTO fails inside
                // this try and ends in the generic catch.
                signatureCreator.initSign(
                        (PrivateKey) cryptoInformation.getCipherWorker().getKeyStore().getKey(cryptoInformation.getSignAlias(), null));
                signatureCreator.update(brakKey.getSignedDataDEREncoded());
                // Only the DER-encoded signed data is signed, and the result is stored back into
                // the same structure.
                brakKey.setSignatureValue(signatureCreator.sign());

                // This BC instance only supplies the algorithm's parameter encoding. That encoding
                // is parsed as RSASSA-PSS parameters, so this step succeeds only for a PSS scheme.
                Signature signatureParametersProvider = Signature.getInstance(algorithm, "BC");

                RSASSAPSSparams rsassapsSparams = RSASSAPSSparams.getInstance(signatureParametersProvider.getParameters().getEncoded());

                AlgorithmIdentifier signatureAlgorithm =
                        new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS, rsassapsSparams);
                // The encoded structure then carries the algorithm and the public key of the
                // certificate under the signing alias.
                brakKey.setSignatureAlgorithm(signatureAlgorithm);
                brakKey.setSigningPublicKey(cryptoInformation.getCipherWorker().getCertificate(cryptoInformation.getSignAlias()).getPublicKey());

                SignedPrivilegeDTO signedPrivilegeDTO = new SignedPrivilegeDTO();
                signedPrivilegeDTO.setPostboxSafeId(signPrivilegeRequest.getPostboxSafeId());
                signedPrivilegeDTO.setPrivilegeType(signPrivilegeRequest.getPrivilegeType());
                // The signature field holds the whole encoded structure, not only the raw
                // signature value.
                signedPrivilegeDTO.setSignature(brakKey.getEncoded());
                signedPrivilegeDTO.setSecurityTokenId(signPrivilegeRequest.getSecurityTokenId());

                return signedPrivilegeDTO;
            } catch (final SignatureWrongPINException e) {
                // A wrong, too long, too short or timed-out PIN each shows an error alert and runs
                // the loop again.
                retryPINInput = true;
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD,
                        WarningKey.ADD_SIGN_RIGHT_ACTION_ALERT_WRONG_PIN_MSG,
                        Alert.AlertType.ERROR);
            } catch (final SignaturePINInputTooLongException e) {
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD,
                        WarningKey.SIGN_ACTION_PIN_INPUT_TOO_LONG_MSG,
                        Alert.AlertType.ERROR);
                retryPINInput = true;
            } catch (final SignaturePINInputTooShortException e) {
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD,
                        WarningKey.SIGN_ACTION_PIN_INPUT_TOO_SHORT_MSG,
                        Alert.AlertType.ERROR);
                retryPINInput = true;
            } catch (final SignaturePINInputTimeoutException e) {
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD,
                        WarningKey.SIGN_ACTION_PIN_INPUT_TIMEOUT_MSG,
                        Alert.AlertType.ERROR);
                retryPINInput = true;
            } catch (final SignatureRetryCounterExpiredException e) {
                // An expired retry counter, an uninitialized card and a cancelled PIN entry each
                // end the loop with null. For cancellation, the alert text depends on the card
                // error code.
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD,
                        WarningKey.SIGN_ACTION_COUNTER_EXPIRED_MSG,
                        Alert.AlertType.ERROR);
                retryPINInput = false;
            } catch (final SignatureNotYetInitializedException e) {
                LOG.warn("SignatureNotYetInitializedException", e);
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD,
                        WarningKey.SIGN_ACTION_CARD_NOT_INITIALIZED_MSG,
                        Alert.AlertType.ERROR);
                retryPINInput = false;
            } catch (final SignaturePINInputCancelledException e) {
                WarningKey warningKey = McardErrorCodeUtil.getWarningKey(e.getErrorCode());
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD,
                        warningKey,
                        Alert.AlertType.ERROR);
                retryPINInput = false;
            } catch (final Exception e) {
                // Any other failure shows a generic alert and gives null. This catch must come
                // last, because Java rejects a subclass catch placed after a superclass catch.
                LOG.error("could not send samlTokenRequest", e);
                DialogFactory.getInstance().popAlert(StartType.IN_NEW_THREAD,
                        WarningKey.SIGN_ACTION_DEFUALT_MSG,
                        Alert.AlertType.ERROR);
                retryPINInput = false;
            }
        } while (retryPINInput);
        // Reached only when a catch block ended the loop without asking for a retry.
        return null;
    }

}

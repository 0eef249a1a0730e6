/*
 * Logs a user in to an authentication service and returns the SAML token it issues, with the
 * signing certificate attached. The payload's address, algorithms and subject encryption are
 * copied into a configuration DTO and into the shared toolkit context, and a login connection is
 * then obtained for that configuration. Key material comes from a PKCS12 file named in the payload
 * or, when no such file exists, from a crypto selection dialog. Every failure leaves the action as
 * a KSWToolkitException carrying an error code.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.brak.bea.application.dto.rest.AuthentConfigurationDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.autent.AutentLoginConnection;
import de.drariren.bea.beaToolkit.autent.AutentLoginConnectionFactory;
import de.drariren.bea.beaToolkit.autent.AutentSAMLToken;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.crypto.worker.SoftkeyWorker;
import de.drariren.bea.beaToolkit.exceptions.BeaAuthenticationException;
import de.drariren.bea.beaToolkit.exceptions.BeaConnectionException;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.LoginUserPayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * Reads its input from the inherited payload field, whose type is fixed by getPayloadClass.
 */
public class LoginUser extends KSWAction<LoginUserPayload, AutentSAMLToken> {


    private static final Logger LOG = Logger.getLogger(LoginUser.class);

    @Override
    protected Class<? extends LoginUserPayload> getPayloadClass() {
        return LoginUserPayload.class;
    }

    @Override
    public AutentSAMLToken executeAction() throws KSWToolkitException {
        try {
            AuthentConfigurationDTO authentConfigurationDTO = new AuthentConfigurationDTO();
            authentConfigurationDTO.setAddress(payload.getAddress());
            authentConfigurationDTO.setSigAlgorithm(payload.getSigAlgorithm());
            authentConfigurationDTO.setSymmetricSubjectEncryption(payload.getSymmetricSubjectEncryption());

            // These setters change the singleton context, so the algorithms stay in force after
            // this call for anything else that reads the context.
            BeaToolkitContext.getInstance().setAsymmetricMessageAlgorithmJCEJCA(payload.getAsymmetricMessageAlgorithm());
            BeaToolkitContext.getInstance().setAsymmetricSessionKeyAlgorithmJCEJCA(payload.getAsymmetricSessionKeyAlgorithm());
            BeaToolkitContext.getInstance().setSignatureSchemeJCEJCA(payload.getSignatureScheme());

            // Only a non-null value overwrites the context setting; a null keeps the earlier one,
            // although the DTO still receives the null.
            if(payload.getSymmetricSubjectEncryption() != null) {
                BeaToolkitContext.getInstance().setSymmetricSubjectEncryption(
                                payload.getSymmetricSubjectEncryption());
            }



            AutentLoginConnection autentConnection;

            autentConnection = AutentLoginConnectionFactory.getConnectionForAddress(authentConfigurationDTO, payload.getSamlRequest());

            // The factory gave no connection for this configuration and SAML request, which is
            // reported as UNKNOWN_EXCEPTION.
            if (autentConnection == null) {
                throw new KSWToolkitException(KSWToolkitErrorCode.UNKNOWN_EXCEPTION);
            }

            LocalCryptoInformation cryptoInformation = null;

            // A null path or a file that does not exist does not fail here; it falls through to
            // the interactive dialog.
            if (payload.getKeyStoreFile() != null && payload.getKeyStoreFile().exists()) {
                try {
                    cryptoInformation = new LocalCryptoInformation();
                    CipherWorker worker = new SoftkeyWorker();
                    KeyStore keyStore = KeyStore.getInstance("PKCS12");
                    try (FileInputStream is = new FileInputStream(payload.getKeyStoreFile())) {
                        // The same password opens the store and is passed to the worker through
                        // setPassword, so one password has to serve both.
                        keyStore.load(is, payload.getPasswd());
                    }
                    worker.setKeyStore(keyStore);
                    worker.setPassword(payload.getPasswd());
                    String alias = null;
                    Enumeration<String> en = keyStore.aliases();
                    // The last key entry in enumeration order wins, so with two key entries the
                    // later one is used; certificate-only entries are skipped. The chosen alias
                    // serves both encryption and signing.
                    while (en.hasMoreElements()) {
                        String str = en.nextElement();
                        if (keyStore.isKeyEntry(str))
                            alias = str;
                    }
                    LOG.info("alias: " + alias);
                    if (alias != null) {
                        cryptoInformation.setCipherWorker(worker);
                        cryptoInformation.setSmartcard(false);
                        cryptoInformation.setCryptoAlias(alias);
                        cryptoInformation.setSignAlias(alias);
                    } else {
                        throw new KSWToolkitException(KSWToolkitErrorCode.USER_TOKEN_INVALID_KEYSTORE);
                    }
                } catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException e) {
                    LOG.error(KSWToolkitErrorCode.IO_EXCEPTION.getErrorMessage());
                    throw new KSWToolkitException(KSWToolkitErrorCode.IO_EXCEPTION);
                }
            } else {
                // The dialog runs in the current thread and is tied to the payload's session ID;
                // on OK its result holds the chosen crypto information.
                DialogResult result = DialogFactory.getInstance().showCryptoSelectionDialog(
                                CalledFromActionEnum.LOGIN_USER, StartType.IN_CURRENT_THREAD, payload.getSessionID(), true);

                // Cancel maps to CANCELLED_BY_USER; any other reason that is not OK maps to
                // IO_EXCEPTION.
                if (result.getReason() != DialogResult.Reason.CMD_OK) {
                    if (result.getReason() == DialogResult.Reason.CMD_CANCEL) {
                        LOG.error(KSWToolkitErrorCode.CANCELLED_BY_USER.getErrorMessage());
                        throw new KSWToolkitException(KSWToolkitErrorCode.CANCELLED_BY_USER);
                    } else {
                        LOG.error(KSWToolkitErrorCode.IO_EXCEPTION.getErrorMessage());
                        throw new KSWToolkitException(KSWToolkitErrorCode.IO_EXCEPTION);
                    }
                }
                cryptoInformation = (LocalCryptoInformation) result.getResult();
            }


            // Guards against a dialog that returned OK with a null result.
            if (cryptoInformation == null) {
                LOG.error(KSWToolkitErrorCode.UNKNOWN_EXCEPTION.getErrorMessage());
                throw new KSWToolkitException(KSWToolkitErrorCode.UNKNOWN_EXCEPTION);
            }

            AutentSAMLToken connect = autentConnection.connect(cryptoInformation, authentConfigurationDTO);
            // A null token from connect counts as a failed authentication.
            if (connect == null) {
                throw new KSWToolkitException(KSWToolkitErrorCode.AUTHENTICATION_EXCEPTION);
            }
            // Stores the encoded certificate found under the sign alias on the token; an encoding
            // failure is caught below.
            connect.setAuthCertificate(cryptoInformation.getCipherWorker().getCertificate(cryptoInformation.getSignAlias()).getEncoded());
            return connect;

        } catch (BeaAuthenticationException | BeaConnectionException | CertificateEncodingException e) {
            // Authentication, connection and certificate encoding errors all become
            // AUTHENTICATION_EXCEPTION, and the original cause is kept only in this log entry.
            LOG.error("", e);
            throw new KSWToolkitException(KSWToolkitErrorCode.AUTHENTICATION_EXCEPTION);
        }
    }
}

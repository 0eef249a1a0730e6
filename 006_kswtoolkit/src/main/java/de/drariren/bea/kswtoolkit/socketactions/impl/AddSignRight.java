/*
 * Signs a privilege request from the payload and returns it in SOAP form. executeAction puts the
 * payload's signature algorithm into an auth configuration, resolves local crypto information for
 * the request, lets the helper produce the signed privilege, and converts the result. initPayload
 * must have been called first, since the payload is read directly. Checked crypto, card and I/O
 * failures are turned into a KSWToolkitException carrying an error code, so callers see a code
 * rather than the underlying exception.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.dalrefen.gov2.jca_provider.SignatureNotYetInitializedException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputCancelledException;
import de.dalrefen.gov2.jca_provider.SignatureRetryCounterExpiredException;
import de.brak.bea.application.dto.converter.SignedPrivilegeConverterUtil;
import de.brak.bea.application.dto.rest.AuthConfigurationDTO;
import de.brak.bea.application.dto.rest.SignPrivilegeRequestDTO;
import de.brak.bea.application.dto.rest.SignedPrivilegeDTO;
import de.brak.bea.application.dto.soap.dto.SignedPrivilegeSoapDTO;
import de.drariren.bea.beaToolkit.crypto.AddSignRightHelper;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.SignPrivilegePayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddSignRight extends KSWAction<SignPrivilegePayload, SignedPrivilegeSoapDTO> {
	private static final Logger LOG = LogManager.getLogger(AddSignRight.class);
	
	@Override
	protected Class<? extends SignPrivilegePayload> getPayloadClass() {
		return SignPrivilegePayload.class;
	}

	@Override
	public SignedPrivilegeSoapDTO executeAction() throws KSWToolkitException {
		LOG.info("");
		try {
			// The configuration carries only the signature algorithm; it is handed to the helper
			// together with the request and the crypto data.
			AuthConfigurationDTO authConfigurationDTO = new AuthConfigurationDTO();
			authConfigurationDTO.setSigAlgorithm(this.payload.getSigAlgorithm());
			
			SignPrivilegeRequestDTO signPrivilegeRequest = payload.getSignPrivilegeRequest();
			LocalCryptoInformation cryptoData = AddSignRightHelper.getLocalCryptoInformation(signPrivilegeRequest);
			// A null result is treated like an aborted PIN entry and gets the same cancelled code
			// as SignaturePINInputCancelledException below.
			if(cryptoData == null) {
				throw new KSWToolkitException(KSWToolkitErrorCode.ADD_SIGN_RIGHT_ACTION_THROW_ERROR_CANCELLED_MSG);
			}
			
			SignedPrivilegeDTO signedPrivilegeRequest = AddSignRightHelper.getSignedPrivilegeDTO(signPrivilegeRequest, cryptoData, authConfigurationDTO);
			return SignedPrivilegeConverterUtil.convertToSoap(signedPrivilegeRequest);
		} 
		catch (NoSuchAlgorithmException | CertificateException | IOException e) {
			// General algorithm, certificate, I/O and key store failures collapse into
			// UNKNOWN_EXCEPTION without logging the cause.
			throw new KSWToolkitException(KSWToolkitErrorCode.UNKNOWN_EXCEPTION);
		}
		catch (InvalidKeyException | UnrecoverableKeyException | KeyStoreException e) {
			throw new KSWToolkitException(KSWToolkitErrorCode.UNKNOWN_EXCEPTION);
		}
		catch (SignatureNotYetInitializedException e) {
			throw new KSWToolkitException(KSWToolkitErrorCode.ADD_SIGN_RIGHT_ACTION_THROW_ERROR_CARD_NOT_INITIALIZED_MSG);
		}
		catch (SignatureRetryCounterExpiredException e) {
			throw new KSWToolkitException(KSWToolkitErrorCode.ADD_SIGN_RIGHT_ACTION_THROW_ERROR_CARD_COUNTER_EXPIRED_MSG);
		}
		catch (SignaturePINInputCancelledException e) {
			throw new KSWToolkitException(KSWToolkitErrorCode.ADD_SIGN_RIGHT_ACTION_THROW_ERROR_CANCELLED_MSG);
		}
		catch (SignatureException e) {
			throw new KSWToolkitException(KSWToolkitErrorCode.UNKNOWN_EXCEPTION);
		}
		catch (IllegalStateException e) {
			// Only this branch logs the exception; an IllegalStateException here is reported as a
			// converter error.
			LOG.error(e.getMessage(), e);
			throw new KSWToolkitException(KSWToolkitErrorCode.BEA_CONVERTER_EXCEPTION);
		}
		
	}
}

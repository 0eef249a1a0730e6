/*
 * Decrypts a process card and returns it in SOAP form: the card is converted to a DTO, decrypted
 * by the helper with the payload's AES handler, and converted back.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.brak.bea.application.dto.converter.ProcessCardConverterUtil;
import de.brak.bea.application.dto.rest.ProcessCardDTO;
import de.brak.bea.application.dto.soap.dto.ProcessCardSoapDTO;
import de.drariren.bea.beaToolkit.crypto.DecryptProcessCardHelper;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.ProcessCardPayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

import java.security.GeneralSecurityException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

public class DecryptProcessCard extends KSWAction<ProcessCardPayload, ProcessCardSoapDTO> {
	private static final Logger LOG = LogManager.getLogger(DecryptProcessCard.class);
	
	@Override
	protected Class<? extends ProcessCardPayload> getPayloadClass() {
		return ProcessCardPayload.class;
	}

	@Override
	public ProcessCardSoapDTO executeAction() throws KSWToolkitException {
		ProcessCardDTO processCardDTO = ProcessCardConverterUtil.convertToDTO(payload.getProcessCard());
		try {
			// The helper returns the decrypted DTO, which replaces the local reference before the
			// SOAP conversion.
			processCardDTO = DecryptProcessCardHelper.decryptProcesscard(processCardDTO, payload.getAesHandler());
			
			return ProcessCardConverterUtil.convertToSOAP(processCardDTO);
		} 
		catch (GeneralSecurityException | IllegalStateException | InvalidCipherTextException e) {
			// Every caught failure, cryptographic ones included, is logged and reported as
			// BEA_CONVERTER_EXCEPTION, whereas the other decrypt actions use DECRYPTION_EXCEPTION.
			LOG.error(e.getMessage(), e);
			throw new KSWToolkitException(KSWToolkitErrorCode.BEA_CONVERTER_EXCEPTION);
		}

	}

}

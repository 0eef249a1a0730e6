/*
 * Decrypts a single message and converts it into a KanzleiMessage. The wrapper's message DTO is
 * decrypted with the payload's AES handler, and the DTO read from the wrapper is then converted,
 * so decryption must happen before conversion.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.brak.bea.application.dto.converter.MessageConverterUtil;
import de.brak.bea.application.dto.converter.MessageDtoWrapper;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.converter.GetConverterFor;
import de.drariren.bea.beaToolkit.crypto.HandleCrypto;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.DecryptMessagePayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

import java.security.GeneralSecurityException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

public class DecryptMessage extends KSWAction<DecryptMessagePayload, KanzleiMessage> {
	private static final Logger LOG = LogManager.getLogger(DecryptMessage.class);
	
	@Override
	protected Class<? extends DecryptMessagePayload> getPayloadClass() {
		return DecryptMessagePayload.class;
	}

	@Override
	public KanzleiMessage executeAction() throws KSWToolkitException {
		// The conversion to a DTO sits outside the try, so exceptions raised there are not mapped
		// to toolkit codes.
		MessageDtoWrapper message = MessageConverterUtil.convertToDTO(payload.getMessage());
		try {
			// Nothing returned by decrypt is kept; the converter relies on the DTO that decrypt
			// worked on.
			HandleCrypto.ForMessage.decrypt(message.getMessageDTO(), payload.getAesHandler());

			return GetConverterFor.MessageDto.toKanzleiMessage().convert(message.getMessageDTO());
		}
		catch(GeneralSecurityException | BeaConverterException | IllegalStateException | InvalidCipherTextException e) {
			// A BeaConverterException gives BEA_CONVERTER_EXCEPTION; security, cipher-text and
			// illegal-state failures all give DECRYPTION_EXCEPTION, and each case is logged with
			// its code's message before the throw.
			if(e instanceof BeaConverterException) {
				LOG.error(KSWToolkitErrorCode.BEA_CONVERTER_EXCEPTION.getErrorMessage(), e);
				throw new KSWToolkitException(KSWToolkitErrorCode.BEA_CONVERTER_EXCEPTION);
			}
			else {
				LOG.error(KSWToolkitErrorCode.DECRYPTION_EXCEPTION.getErrorMessage(), e);
				throw new KSWToolkitException(KSWToolkitErrorCode.DECRYPTION_EXCEPTION);
			}
		}
	}
}

/*
 * Decrypts one message attachment to a file using the AES handler from the payload. The message
 * and attachment are first converted to DTOs, the message's symmetric algorithm is copied onto the
 * attachment DTO, and a converter built from the message DTO and the handler produces the File.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.brak.bea.application.dto.converter.AttachmentConverterUtil;
import de.brak.bea.application.dto.converter.MessageConverterUtil;
import de.brak.bea.application.dto.converter.MessageDtoWrapper;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.drariren.bea.beaToolkit.converter.GetConverterFor;
import de.drariren.bea.beaToolkit.exceptions.BeaAttachmentHashException;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.AttachmentPayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DecryptAttachment extends KSWAction<AttachmentPayload, File> {
	private static final Logger LOG = LogManager.getLogger(DecryptAttachment.class);
	
	@Override
	protected Class<? extends AttachmentPayload> getPayloadClass() {
		return AttachmentPayload.class;
	}

	@Override
	public File executeAction() throws KSWToolkitException {
		// Both conversions run outside the try, so only exceptions from the algorithm copy and the
		// convert step are mapped to toolkit codes here.
		MessageDtoWrapper wrapper = MessageConverterUtil.convertToDTO(payload.getMessage());
		AttachmentDTO attachmentDTO = AttachmentConverterUtil.convertToDTO(payload.getAttachment());
		try {
			// The algorithm has to be on the attachment DTO before convert runs, because convert
			// takes only that DTO as its input.
			attachmentDTO.setSymEncAlgorithm(wrapper.getMessageDTO().getSymEncAlgorithm());
			return GetConverterFor.AttachmentDto.toFile(wrapper.getMessageDTO(), payload.getAesHandler())
					.convert(attachmentDTO);
		}
		catch(BeaConverterException e) {
			LOG.error(e.getMessage(), e);
			throw new KSWToolkitException(KSWToolkitErrorCode.BEA_CONVERTER_EXCEPTION);
		}
		catch(BeaAttachmentHashException e) {
			LOG.error(e.getMessage(), e);
			throw new KSWToolkitException(KSWToolkitErrorCode.BEA_CONVERTER_EXCEPTION);
		}
	}

}

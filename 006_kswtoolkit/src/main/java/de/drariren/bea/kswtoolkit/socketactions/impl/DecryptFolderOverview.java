/*
 * Decrypts a folder overview and turns it into a list of KanzleiMessage objects. The overview is
 * converted to a DTO, decrypted with the payload's AES handler, then handed to a converter; errors
 * are split into a converter code and a decryption code.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.brak.bea.application.dto.converter.FolderOverviewConverterUtil;
import de.brak.bea.application.dto.rest.FolderOverviewDTO;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.converter.GetConverterFor;
import de.drariren.bea.beaToolkit.crypto.HandleCrypto;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.DecryptFolderOverviewPayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

public class DecryptFolderOverview extends KSWAction<DecryptFolderOverviewPayload, List<KanzleiMessage>> {
	private static final Logger LOG = LogManager.getLogger(DecryptFolderOverview.class);
	
	@Override
	protected Class<? extends DecryptFolderOverviewPayload> getPayloadClass() {
		return DecryptFolderOverviewPayload.class;
	}

	@Override
	public List<KanzleiMessage> executeAction() throws KSWToolkitException {
		FolderOverviewDTO folderOverviewDTO = FolderOverviewConverterUtil.convertToDTO(payload.getFolderOverview())
				.getFolderOverviewDTO();
		try {
			// Nothing from this call is kept, so the decrypted content reaches the converter only
			// through changes to folderOverviewDTO itself.
			HandleCrypto.ForMessageOverview.decrypt(folderOverviewDTO, payload.getAesHandler());
			
			return GetConverterFor.FolderOverviewDto.toKanzleiMessageList().convert(folderOverviewDTO);
		}
		catch(GeneralSecurityException | BeaConverterException | IllegalStateException | InvalidCipherTextException | UnsupportedEncodingException e) {
			// One multi-catch covers all five types; BeaConverterException maps to
			// BEA_CONVERTER_EXCEPTION, while every other type, including an unsupported encoding,
			// maps to DECRYPTION_EXCEPTION, each logged with its code's message.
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

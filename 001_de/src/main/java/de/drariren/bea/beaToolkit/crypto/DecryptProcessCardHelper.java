package de.drariren.bea.beaToolkit.crypto;

import de.brak.bea.application.dto.rest.ProcessCardDTO;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class DecryptProcessCardHelper {

    private DecryptProcessCardHelper() {
    }

    /**
     * Decrypt a {@link ProcessCardDTO}.
     * 
     * @param pcDTO encrypted ProcessCardDTO
     * @param aesHandler handler used to decrypt the content key
     * @return ProcessCardDTO decrypted remove the encrypted content after use, do not write the decrypted values into a log!!!
     * @throws GeneralSecurityException
     * @throws InvalidCipherTextException 
     * @throws IllegalStateException 
     */
    public static ProcessCardDTO decryptProcesscard(ProcessCardDTO pcDTO, AESHandler aesHandler)
                    throws GeneralSecurityException,
                    IllegalStateException,
                    InvalidCipherTextException {

        // A null DTO, null data or a null handler are rejected with IllegalArgumentException. The
        // key, IV, tag and algorithm are passed on unchecked.
        if (null == pcDTO) {
            throw new IllegalArgumentException("ProcessCardDTO is null");
        }

        if (null == pcDTO.getData()) {
            throw new IllegalArgumentException("ProcessCardDTO has no content.");
        }

        if (null == aesHandler) {
            throw new IllegalArgumentException("AESHandler is null");
        }

        // There are two layers. The given handler unwraps the content key, and a new AESHandler
        // with that key decrypts the data using the IV, tag and algorithm from the DTO.
        byte[] decryptedKey = aesHandler.decrypt(pcDTO.getEncKey());
        AESHandler aesHandler2 = new AESHandler(decryptedKey);
        byte[] decryptedValue = aesHandler2.decrypt(pcDTO.getDataIv(), pcDTO.getData(), pcDTO.getDataTag(), pcDTO.getSymEncAlgorithm());

        // The plaintext is decoded as UTF-8. The same DTO instance is
        // changed and returned.
        pcDTO.setProcessCard(new String(decryptedValue, StandardCharsets.UTF_8));
        return pcDTO;
    }
}

package de.drariren.bea.beaToolkit.crypto;

import de.brak.bea.application.dto.rest.ProcessCardDTO;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class DecryptProcessCardHelper {

    /**
     * Tries decrypting a processcard with the send key.
     * 
     * @param pcDTO The processcard thats should be decrypted
     * @param aesHandler An AES Handler with the key to decrypt the processcard
     *        content
     * @return The decrypted ProcessCardDTO
     * @throws GeneralSecurityException
     * @throws IllegalStateException
     * @throws InvalidCipherTextException
     */
    public static ProcessCardDTO decryptProcesscard(ProcessCardDTO pcDTO, AESHandler aesHandler)
            throws GeneralSecurityException, IllegalStateException,
            InvalidCipherTextException {

        if (pcDTO == null) {
            throw new IllegalArgumentException("ProcessCardDTO is null");
        }
        if (pcDTO.getData() == null) {
            throw new IllegalArgumentException("ProcessCardDTO has no content.");
        }
        if (aesHandler == null) {
            throw new IllegalArgumentException("AESHandler is null");
        }

        // Two steps: the given handler unwraps the card's own key, and that key decrypts the data
        // with the IV, tag and algorithm stored on the DTO. A wrong key or altered data fails here
        // or below with an exception.
        byte[] decryptedKey = aesHandler.decrypt(pcDTO.getEncKey());

        AESHandler aesHandler2 = new AESHandler(decryptedKey);

        byte[] decryptedValue =
                aesHandler2.decrypt(
                        pcDTO.getDataIv(),
                        pcDTO.getData(),
                        pcDTO.getDataTag(),
                        pcDTO.getSymEncAlgorithm());

        // Decoded as UTF-8. The passed DTO is changed in place and returned.
        pcDTO.setProcessCard(new String(decryptedValue, StandardCharsets.UTF_8));

        return pcDTO;
    }

}

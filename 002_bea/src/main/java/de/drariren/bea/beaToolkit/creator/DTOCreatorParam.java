package de.drariren.bea.beaToolkit.creator;

import de.dalrefen.commons.net.http.ConnectionException;
import de.dalrefen.commons.net.http.ServerErrorException;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.beaToolkit.exceptions.BeaException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * This interface provides some methods, to get some parameters to create a
 * MessageDTO. With this interface, we offers a way to provide some extern
 * parameters, DTOCreator, which is located on this client, can't provide.
 */
public interface DTOCreatorParam {

    /**
     * Returns the session id.
     */
    public String getSessionID();


    /**
     * Returns the decrypted subject of this MessageDTO. 
     * 
     * @return the subject of this MessageDTO
     */
    public String getMessageSubject();


    /**
     * Returns the decrypted message body of this MessageDTO. 
     * 
     * @return the message body of this MessageDTO
     */
    public String getMessageBody();


    /**
     * Tries to decrypt the AES Key of this MessageDTO.
     * 
     * @param encryptedKey the encrypted key, which should be decrypted
     * @return the decrypted AES Key of this MessageDTO
     * @throws GeneralSecurityException
     * @throws IllegalStateException
     * @throws InvalidCipherTextException
     */
    byte[] getDecryptedMessageAESKey(EncryptedDataDTO encryptedKey) 
            throws GeneralSecurityException, IllegalStateException,
            InvalidCipherTextException;


    /**
     * Returns the merged MessageDTO.
     * 
     * @return the merged MessageDTO
     * @throws BeaConverterException
     */
    public MessageDTO getMergedMessageDTO() throws BeaConverterException;


    /**
     * Returns the X.509 certificate associated with this SafeID. This
     * certificate could be null, if the recipient, which is represented by the
     * safeId does not exist.
     * 
     * @param safeId the safe id of the recipient, which certificate should be
     *        returned
     * @return the X.509 certificate of the recipient, represented by this
     *         safeId, may be null if recipient not exists
     * @throws ConnectionException
     * @throws ServerErrorException
     * @throws IOException
     * @throws URISyntaxException
     * @throws BeaException
     */
    public byte[] getCertificate(String safeId) throws ConnectionException,
            ServerErrorException, IOException, URISyntaxException, BeaException;
}

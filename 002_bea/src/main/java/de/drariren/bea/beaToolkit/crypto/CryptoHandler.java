package de.drariren.bea.beaToolkit.crypto;

import java.security.GeneralSecurityException;

/**
 * A two-way transform of whole byte arrays; failures are reported as GeneralSecurityException.
 */
public interface CryptoHandler {

    /**
     * creates an encrypted byte array of the given plain byte array.
     * 
     * @param clearByte the plain byte array, that should be encrypted
     * @return the encrypted given plain byte array
     * @throws GeneralSecurityException
     */
    public byte[] encrypt(byte[] clearByte) throws GeneralSecurityException;


    /**
     * creates an decrypted byte array of the given encrypted byte array.
     * 
     * @param cipher the encrypted byte array, that should be decrypted
     * @return the decrypted given encrypted byte array
     * @throws GeneralSecurityException
     */
    public byte[] decrypt(byte[] cipher) throws GeneralSecurityException;
}

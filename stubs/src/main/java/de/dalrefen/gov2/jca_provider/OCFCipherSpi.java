// Plain stand-in for the smartcard provider's card cipher (the card is not available): decrypts with the software key behind an OCFPrivateKey.
package de.dalrefen.gov2.jca_provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA decryption of the card, PKCS#1 v1.5 or OAEP with SHA-256 (digest and MGF1), run by BouncyCastle with
 * the wrapped software key. Takes {@link OCFPrivateKey}s in DECRYPT_MODE only; the card fixes the parameters.
 */
public class OCFCipherSpi extends CipherSpi {

    private static final OAEPParameterSpec OAEP_SHA256 =
            new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);

    private final boolean oaep;
    private Cipher software;

    OCFCipherSpi(boolean oaep) {
        this.oaep = oaep;
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!"ECB".equalsIgnoreCase(mode) && !"NONE".equalsIgnoreCase(mode)) {
            throw new NoSuchAlgorithmException("The card has no mode " + mode);
        }
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (oaep || !"PKCS1Padding".equalsIgnoreCase(padding)) {
            throw new NoSuchPaddingException("The card cipher has no padding " + padding);
        }
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        if (!(key instanceof OCFPrivateKey)) {
            throw new InvalidKeyException("The card decrypts with card keys (OCFPrivateKey) only");
        }
        if (opmode != Cipher.DECRYPT_MODE) {
            throw new InvalidKeyException("A card key only decrypts");
        }
        try {
            software = Cipher.getInstance(oaep ? "RSA/NONE/OAEPPadding" : "RSA/NONE/PKCS1Padding", OCFProvider.SOFTWARE);
            if (oaep) {
                software.init(opmode, ((OCFPrivateKey) key).getSoftwareKey(), OAEP_SHA256);
            } else {
                software.init(opmode, ((OCFPrivateKey) key).getSoftwareKey());
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
            throw new ProviderException(e);
        }
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("The card algorithm has fixed parameters");
        }
        engineInit(opmode, key, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("The card algorithm has fixed parameters");
        }
        engineInit(opmode, key, random);
    }

    @Override
    protected int engineGetBlockSize() {
        return 0;
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        return software.getOutputSize(inputLen);
    }

    @Override
    protected byte[] engineGetIV() {
        return null;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return software == null ? null : software.getParameters();
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        return software.update(input, inputOffset, inputLen);
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        return software.update(input, inputOffset, inputLen, output, outputOffset);
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        return software.doFinal(input, inputOffset, inputLen);
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return software.doFinal(input, inputOffset, inputLen, output, outputOffset);
    }
}

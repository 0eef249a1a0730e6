// Plain stand-in for the smartcard provider's card signature (the card is not available): signs with the software key behind an OCFPrivateKey.
package de.dalrefen.gov2.jca_provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Signature of the card under one JCA name, run by BouncyCastle with the wrapped software key. Takes
 * {@link OCFPrivateKey}s only; the card signs, it does not verify.
 */
public class OCFSignatureSpi extends SignatureSpi {

    private final Signature software;

    OCFSignatureSpi(String algorithm) {
        try {
            software = Signature.getInstance(algorithm, OCFProvider.SOFTWARE);
        } catch (NoSuchAlgorithmException e) {
            throw new ProviderException(e);
        }
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof OCFPrivateKey)) {
            throw new InvalidKeyException("The card signs with card keys (OCFPrivateKey) only");
        }
        software.initSign(((OCFPrivateKey) privateKey).getSoftwareKey());
    }

    /** The parameters a caller names for a PSS signature, as TLS does; the software signature checks them. */
    @Override
    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        software.setParameter(params);
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        throw new InvalidKeyException("The card does not verify signatures");
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        software.update(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        software.update(b, off, len);
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        return software.sign();
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        throw new SignatureException("The card does not verify signatures");
    }

    @Override
    @Deprecated
    protected void engineSetParameter(String param, Object value) {
        throw new InvalidParameterException("The card algorithm has fixed parameters");
    }

    @Override
    @Deprecated
    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException("The card algorithm has fixed parameters");
    }
}

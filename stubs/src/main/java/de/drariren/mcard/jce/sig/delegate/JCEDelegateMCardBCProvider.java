// Stand-in for the card library's delegating JCE provider (outside library, not served): BouncyCastle's services under its own name; a signature with a card key goes to the card's provider.
package de.drariren.mcard.jce.sig.delegate;

import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.dalrefen.gov2.jca_provider.OCFProvider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Provider "JCEDelegateMCardBC" with every service (and alias) of BouncyCastle. A signature is run by the card's
 * provider ("OCF") when its key is a card key ({@link OCFPrivateKey}), by BouncyCastle for any other key.
 */
public class JCEDelegateMCardBCProvider extends Provider {

    private static final Provider SOFTWARE = new BouncyCastleProvider();
    private static final Provider CARD = new OCFProvider();

    public JCEDelegateMCardBCProvider() {
        super("JCEDelegateMCardBC", "1.0", "BouncyCastle services under a delegate name, card keys to the card");
        putAll(new BouncyCastleProvider());
    }

    @Override
    public Service getService(String type, String algorithm) {
        Service service = super.getService(type, algorithm);
        if (service == null || !"Signature".equals(type)) {
            return service;
        }
        return new Service(this, type, algorithm, CardOrSoftwareSignature.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new CardOrSoftwareSignature(algorithm);
            }
        };
    }

    /** The signature under the name asked for, from the provider that the key chosen at init belongs to. */
    private static final class CardOrSoftwareSignature extends SignatureSpi {

        private final String algorithm;
        private AlgorithmParameterSpec params;
        private Signature signature;

        CardOrSoftwareSignature(String algorithm) {
            this.algorithm = algorithm;
        }

        private Signature select(Key key) throws InvalidKeyException {
            try {
                signature = Signature.getInstance(algorithm, key instanceof OCFPrivateKey ? CARD : SOFTWARE);
                if (params != null) {
                    signature.setParameter(params);
                }
                return signature;
            } catch (GeneralSecurityException e) {
                throw new InvalidKeyException(algorithm + " is not available for this key", e);
            }
        }

        @Override
        protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
            select(privateKey).initSign(privateKey);
        }

        @Override
        protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
            select(privateKey).initSign(privateKey, random);
        }

        @Override
        protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
            select(publicKey).initVerify(publicKey);
        }

        @Override
        protected void engineUpdate(byte b) throws SignatureException {
            signature.update(b);
        }

        @Override
        protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
            signature.update(b, off, len);
        }

        @Override
        protected byte[] engineSign() throws SignatureException {
            return signature.sign();
        }

        @Override
        protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
            return signature.verify(sigBytes);
        }

        /** Kept for the provider chosen at init; TLS sets the PSS parameters before it. */
        @Override
        protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
            this.params = params;
            if (signature != null) {
                signature.setParameter(params);
            }
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return signature == null ? null : signature.getParameters();
        }

        @Override
        @Deprecated
        protected void engineSetParameter(String param, Object value) {
            throw new InvalidParameterException("Parameters are set by AlgorithmParameterSpec");
        }

        @Override
        @Deprecated
        protected Object engineGetParameter(String param) {
            throw new InvalidParameterException("Parameters are read by getParameters");
        }
    }
}

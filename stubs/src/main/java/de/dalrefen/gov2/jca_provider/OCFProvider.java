// Plain stand-in for the smartcard JCA provider "OCF" (the card and its reader are not available): key store, Signature and Cipher over a software RSA key from a PKCS#12 file.
package de.dalrefen.gov2.jca_provider;

import de.dalrefen.basecard.common.crypto.Algorithm;

import java.security.Provider;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Provider "OCF". It offers the card key store (type "OCF", see {@link OCFKeyStoreSpi}) and the signature and
 * cipher algorithms of the card. Signature and Cipher take {@link OCFPrivateKey}s only (also declared as
 * SupportedKeyClasses), so other callers fall through to other providers although this one is inserted first.
 */
public class OCFProvider extends Provider {

    public static final String KEY_STORE_TYPE = "OCF";

    /** Runs the software key. */
    static final Provider SOFTWARE = new BouncyCastleProvider();

    static final String OAEP_CIPHER = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    static final List<Algorithm<OCFPrivateKey, ?>> SIGNATURE_ALGORITHMS = List.of(
            new OCFAlgorithm("SHA256withRSAandMGF1", "RSASSA-PSS"),
            new OCFAlgorithm("SHA384withRSAandMGF1", "RSASSA-PSS"),
            new OCFAlgorithm("SHA512withRSAandMGF1", "RSASSA-PSS"),
            new OCFAlgorithm("SHA256withRSA", "RSASSA-PKCS1-v1_5"),
            new OCFAlgorithm("SHA384withRSA", "RSASSA-PKCS1-v1_5"),
            new OCFAlgorithm("SHA512withRSA", "RSASSA-PKCS1-v1_5"));

    static final List<Algorithm<OCFPrivateKey, ?>> CIPHER_ALGORITHMS = List.of(
            new OCFAlgorithm(OAEP_CIPHER, "RSAES-OAEP"),
            new OCFAlgorithm("RSA/ECB/PKCS1Padding", "RSAES-PKCS1-v1_5"));

    public OCFProvider() {
        super("OCF", "1.0", "Stand-in smartcard provider backed by a software key");
        String cardKeys = OCFPrivateKey.class.getName();
        putService(new CardService(this, "KeyStore", KEY_STORE_TYPE, OCFKeyStoreSpi.class, Map.of(), OCFKeyStoreSpi::new));
        for (Algorithm<OCFPrivateKey, ?> algorithm : SIGNATURE_ALGORITHMS) {
            String name = algorithm.getAlgorithmName();
            putService(new CardService(this, "Signature", name, OCFSignatureSpi.class, Map.of("SupportedKeyClasses", cardKeys),
                    () -> new OCFSignatureSpi(name)));
        }
        // "RSA" is what the key's getAlgorithm() names; it decrypts PKCS#1 v1.5.
        putService(new CardService(this, "Cipher", "RSA", OCFCipherSpi.class, Map.of("SupportedKeyClasses", cardKeys,
                "SupportedModes", "ECB|NONE", "SupportedPaddings", "PKCS1PADDING"), () -> new OCFCipherSpi(false)));
        putService(new CardService(this, "Cipher", OAEP_CIPHER, OCFCipherSpi.class, Map.of("SupportedKeyClasses", cardKeys),
                () -> new OCFCipherSpi(true)));
    }

    private static final class CardService extends Service {

        private final Supplier<Object> factory;

        CardService(Provider provider, String type, String algorithm, Class<?> spi, Map<String, String> attributes, Supplier<Object> factory) {
            super(provider, type, algorithm, spi.getName(), null, attributes);
            this.factory = factory;
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            return factory.get();
        }
    }
}

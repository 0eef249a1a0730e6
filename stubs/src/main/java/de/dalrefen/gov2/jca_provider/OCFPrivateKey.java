// Plain stand-in for the smartcard provider's card private key (the card is not available): wraps a software RSA key from a PKCS#12 file.
package de.dalrefen.gov2.jca_provider;

import de.dalrefen.basecard.common.crypto.Algorithm;
import de.dalrefen.basecard.common.crypto.UsageRelated;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;

import java.security.PrivateKey;
import java.util.List;

/**
 * A key on the stand-in card. Like a card key it cannot be exported (no encoding), so only the "OCF"
 * provider can use it; it runs there over the wrapped software key.
 */
public class OCFPrivateKey implements PrivateKey {

    private final transient PrivateKey softwareKey;
    private final transient OCFCertificatInfo certificatInfo;
    private final transient GovCS cardService;

    OCFPrivateKey(PrivateKey softwareKey, OCFCertificatInfo certificatInfo, GovCS cardService) {
        this.softwareKey = softwareKey;
        this.certificatInfo = certificatInfo;
        this.cardService = cardService;
    }

    PrivateKey getSoftwareKey() {
        return softwareKey;
    }

    public OCFCertificatInfo getOCFCertificatInfo() {
        return certificatInfo;
    }

    public GovCS getCardService() {
        return cardService;
    }

    /** The algorithms the card runs with this key for the usage, the recommended one first. */
    public List<Algorithm<OCFPrivateKey, ?>> getAlgorithms(UsageRelated.Usage usage) {
        return usage == UsageRelated.Usage.CIPHER ? OCFProvider.CIPHER_ALGORITHMS : OCFProvider.SIGNATURE_ALGORITHMS;
    }

    public Algorithm<OCFPrivateKey, ?> getRecommendedAlgorithm(UsageRelated.Usage usage) {
        return getAlgorithms(usage).get(0);
    }

    /** "RSA"; also the cipher name the "OCF" provider decrypts PKCS#1 v1.5 under. */
    @Override
    public String getAlgorithm() {
        return softwareKey.getAlgorithm();
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}

// Plain stand-in for the smartcard provider's card algorithm (the card is not available; the stand-in card is backed by a software key).
package de.dalrefen.gov2.jca_provider;

import de.dalrefen.basecard.common.crypto.Algorithm;
import de.dalrefen.basecard.common.crypto.CardExecutionParameterSpec;

/**
 * An algorithm of the stand-in card: the JCA name the "OCF" provider runs it under, and the name of its
 * scheme. It is its own execution spec, since the card runs it with fixed parameters.
 */
public class OCFAlgorithm implements Algorithm<OCFPrivateKey, OCFAlgorithm>, CardExecutionParameterSpec {

    private final String algorithmName;
    private final String alternativeAlgorithmName;

    OCFAlgorithm(String algorithmName, String alternativeAlgorithmName) {
        this.algorithmName = algorithmName;
        this.alternativeAlgorithmName = alternativeAlgorithmName;
    }

    @Override
    public String getAlgorithmName() {
        return algorithmName;
    }

    @Override
    public String getAlternativeAlgorithmName() {
        return alternativeAlgorithmName;
    }

    @Override
    public OCFAlgorithm getAlgorithmParameterSpec() {
        return this;
    }
}

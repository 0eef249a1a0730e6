// Plain stand-in for the smartcard library's card execution spec (the card is not available; the stand-in card is backed by a software key).
package de.dalrefen.basecard.common.crypto;

import java.security.spec.AlgorithmParameterSpec;

/**
 * How the card runs an algorithm: the JCA name to ask the card provider for.
 */
public interface CardExecutionParameterSpec extends AlgorithmParameterSpec {

    String getAlgorithmName();
}

// Plain stand-in for the smartcard library's card algorithm type (the card is not available; the stand-in card is backed by a software key).
package de.dalrefen.basecard.common.crypto;

/**
 * An algorithm a card key can run, K being the key type and P the spec saying how the card runs it.
 */
public interface Algorithm<K, P extends CardExecutionParameterSpec> {

    String getAlgorithmName();

    String getAlternativeAlgorithmName();

    P getAlgorithmParameterSpec();
}

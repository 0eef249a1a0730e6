// Plain stand-in for the smartcard library's key usage type (the card is not available; the stand-in card is backed by a software key).
package de.dalrefen.basecard.common.crypto;

public interface UsageRelated {

    /** What a card key is used for. */
    enum Usage {
        AUTHENTICATION, CIPHER, SIGNATURE
    }
}

// Plain stand-in for the smartcard provider's PIN exception (the card is not available; the stand-in card is backed by a software key, which asks no PIN, so this is never thrown by it).
package de.dalrefen.gov2.jca_provider;

import java.security.SignatureException;

/**
 * PIN entry for a signature was cancelled; the error code is the card's status word.
 */
public class SignaturePINInputCancelledException extends SignatureException {

    private final int errorCode;

    public SignaturePINInputCancelledException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

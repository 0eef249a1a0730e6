// Plain stand-in for the smartcard provider's PIN exception (the card is not available; the stand-in card is backed by a software key, which asks no PIN, so this is never thrown by it).
package de.dalrefen.gov2.jca_provider;

import java.security.SignatureException;

public class SignaturePINInputTooShortException extends SignatureException {
}

// Plain stand-in for the card listener's callback (no card reader is available; the stand-in card is a software key).
package de.drariren.pcard;

import java.security.KeyStore;

public interface PCardCaller {

    /** A card came in; keystore is its key store. */
    void onCardAdded(KeyStore keystore);

    /** The key store of the card last added, or null. */
    KeyStore getKeyStore();
}

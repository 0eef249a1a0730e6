// Plain stand-in for the card library's secure-context helper (no card reader is available; the stand-in card is a software key).
package de.drariren.pcard;

import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;

import java.security.KeyStore;

public final class MCardUtil {

    private MCardUtil() {
    }

    /**
     * A card sets up a secure channel between card and key store here. The software key behind the stand-in
     * card runs in this process, so there is no channel to set up.
     */
    public static void allocateSecureCardContext(GovCS.Card cardObject, KeyStore keyStore) {
    }
}

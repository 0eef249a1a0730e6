// Plain stand-in for the card listener (no card reader is available): reports the stand-in card, the "OCF" key store over a software key, when one is configured.
package de.drariren.pcard;

import de.dalrefen.gov2.jca_provider.OCFKeyStoreSpi;
import de.dalrefen.gov2.jca_provider.OCFProvider;

import java.awt.Frame;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Looks for the card once, when created: the "OCF" key store, which holds keys when the system property
 * ocf.keystore names a PKCS#12 file (see {@link OCFKeyStoreSpi}). If it does, the card is reported to the
 * caller and kept; otherwise there is no card and getKeyStore() stays null. The parent frame would carry
 * the reader's PIN dialogs; the software key asks no PIN.
 */
public class PCardListener {

    private static final Logger LOG = LogManager.getLogger(PCardListener.class);

    private PCardCaller currentCaller;
    private KeyStore keyStore;

    public PCardListener(PCardCaller caller, Frame parent) {
        this.currentCaller = caller;
        try {
            KeyStore card = KeyStore.getInstance(OCFProvider.KEY_STORE_TYPE, new OCFProvider());
            card.load(null, null);
            if (card.size() > 0) {
                keyStore = card;
                LOG.info("Stand-in card with {} key(s) from {}", card.size(), System.getProperty(OCFKeyStoreSpi.KEYSTORE_PROPERTY));
                if (currentCaller != null) {
                    currentCaller.onCardAdded(card);
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            LOG.error("Stand-in card could not be read, no card", e);
        }
    }

    public PCardCaller getCurrentCaller() {
        return currentCaller;
    }

    public void setCurrentCaller(PCardCaller currentCaller) {
        this.currentCaller = currentCaller;
    }

    /** The key store of the card in the reader, or null without a card. */
    public KeyStore getKeyStore() {
        return keyStore;
    }
}

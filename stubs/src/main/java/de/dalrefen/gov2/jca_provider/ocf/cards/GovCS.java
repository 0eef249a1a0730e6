// Plain stand-in for the smartcard provider's card service (the card is not available; the stand-in card is backed by a software key from a PKCS#12 file).
package de.dalrefen.gov2.jca_provider.ocf.cards;

/**
 * The service of one card in one terminal. All keys of one stand-in card share it.
 */
public class GovCS {

    private final Card card;
    private final CardTerminal cardTerminal;
    private boolean inTransaction;

    public GovCS(long cardID, String terminalName) {
        this.card = new Card(cardID);
        this.cardTerminal = new CardTerminal(terminalName);
    }

    public Card getCard() {
        return card;
    }

    /** The object on the card the keys live in; here the card itself. */
    public Card getCardObject() {
        return card;
    }

    public CardTerminal getCardTerminal() {
        return cardTerminal;
    }

    /** Opens a transaction; true if this call opened it, false if one was already open. */
    public synchronized boolean beginTransaction() {
        if (inTransaction) {
            return false;
        }
        inTransaction = true;
        return true;
    }

    /** Ends the transaction if the matching beginTransaction opened it. */
    public synchronized void endTransaction(boolean started) {
        if (started) {
            inTransaction = false;
        }
    }

    /** The software key asks no PIN, so there is no PIN pad keyboard to switch. */
    public void setKeyboardAllowed(boolean allowed) {
    }

    public static class Card {

        private final long cardID;

        Card(long cardID) {
            this.cardID = cardID;
        }

        public long getCardID() {
            return cardID;
        }
    }

    public static class CardTerminal {

        private final String name;

        CardTerminal(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}

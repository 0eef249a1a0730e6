/*
 * Holds the local cryptographic setup as plain mutable state: a signing alias, an encryption
 * alias, the CipherWorker to use and a smartcard flag. Each value is only stored and returned by
 * its accessors, with no checks, so it stays null or false until its setter runs.
 */
package de.drariren.bea.beaToolkit.crypto;

import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;

/**
 * Information about the local cryptographic setup.
 *
 */
public class LocalCryptoInformation
{
    private String signAlias;
    private String cryptoAlias;
    
    private CipherWorker cipherWorker;
    
    private boolean smartcard;
    public CipherWorker getCipherWorker() {
        return cipherWorker;
    }
    public void setCipherWorker(CipherWorker cipherWorker) {
        this.cipherWorker = cipherWorker;
    }
    public boolean isSmartcard() {
        return smartcard;
    }
    public void setSmartcard(boolean smartcard) {
        this.smartcard = smartcard;
    }
    public String getSignAlias() {
        return signAlias;
    }
    public void setSignAlias(String signAlias) {
        this.signAlias = signAlias;
    }
    public String getCryptoAlias() {
        return cryptoAlias;
    }
    public void setCryptoAlias(String cryptoAlias) {
        this.cryptoAlias = cryptoAlias;
    }
}

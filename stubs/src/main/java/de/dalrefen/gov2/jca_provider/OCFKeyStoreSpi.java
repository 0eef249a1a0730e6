// Plain stand-in for the smartcard provider's card key store (the card is not available): the "card" is a PKCS#12 file named by a system property.
package de.dalrefen.gov2.jca_provider;

import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Key store of the card in the reader. load() reads the PKCS#12 file the system property {@value #KEYSTORE_PROPERTY}
 * names, opened with the password in {@value #PASSWORD_PROPERTY}; every RSA key entry of it becomes an
 * {@link OCFPrivateKey} of one card, under the same alias and with the same certificate chain. Without the
 * property the store stays empty (no card). Stream and password given to load() are not used, as for a card.
 * The card is read-only; getKey needs no password, since the card would ask its PIN when the key is used.
 */
public class OCFKeyStoreSpi extends KeyStoreSpi {

    public static final String KEYSTORE_PROPERTY = "ocf.keystore";
    public static final String PASSWORD_PROPERTY = "ocf.keystore.password";

    private static final AtomicLong CARD_IDS = new AtomicLong();

    private record Entry(OCFPrivateKey key, Certificate[] chain, Date created) {
    }

    private final Map<String, Entry> entries = new LinkedHashMap<>();

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        entries.clear();
        String file = System.getProperty(KEYSTORE_PROPERTY);
        if (file == null || file.isBlank()) {
            return;
        }
        char[] filePassword = System.getProperty(PASSWORD_PROPERTY, "").toCharArray();
        try (InputStream in = Files.newInputStream(Path.of(file))) {
            KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
            pkcs12.load(in, filePassword);
            GovCS card = new GovCS(CARD_IDS.incrementAndGet(), "Software key " + file);
            for (String alias : Collections.list(pkcs12.aliases())) {
                if (!pkcs12.isKeyEntry(alias)) {
                    continue;
                }
                PrivateKey key = (PrivateKey) pkcs12.getKey(alias, filePassword);
                if (!"RSA".equals(key.getAlgorithm())) {
                    throw new IOException("The stand-in card holds RSA keys only, not " + key.getAlgorithm() + " (" + alias + ")");
                }
                Certificate[] chain = pkcs12.getCertificateChain(alias);
                OCFCertificatInfo info = new OCFCertificatInfo((X509Certificate) chain[0]);
                entries.put(alias, new Entry(new OCFPrivateKey(key, info, card), chain, pkcs12.getCreationDate(alias)));
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot read the stand-in card " + file, e);
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        Entry entry = entries.get(alias);
        return entry == null ? null : entry.key();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Entry entry = entries.get(alias);
        return entry == null ? null : entry.chain().clone();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Entry entry = entries.get(alias);
        return entry == null ? null : entry.chain()[0];
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        Entry entry = entries.get(alias);
        return entry == null ? null : entry.created();
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(entries.keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return entries.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return entries.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return entries.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, Entry> entry : entries.entrySet()) {
            if (entry.getValue().chain()[0].equals(cert)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("The card is read-only");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("The card is read-only");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new KeyStoreException("The card is read-only");
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new KeyStoreException("The card is read-only");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException {
        throw new IOException("The card cannot be stored");
    }
}

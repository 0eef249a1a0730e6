package de.drariren.bea.beaToolkit.certificateCache;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.security.cert.X509Certificate;

import lombok.Getter;
import lombok.Setter;

/**
 * Cache record of the files behind one soft key. The parsed certificate is excluded from JSON, so
 * it stays null after deserialization until set.
 */
public class SoftKeyCacheEntry {
    @Getter
    @Setter
    private File certificateFile;

    @Getter
    @Setter
    private String alias;

    @Getter
    @Setter
    private File keystoreFile;

    @Getter
    @Setter
    private File propertiesFile;

    @Getter
    @Setter
    @JsonIgnore
    private X509Certificate certificate;

    /**
     * create a entry for the cache.
     *
     * @param keystore    keystore file.
     * @param certificate certificate file.
     * @param alias       alias.
     */
    @JsonIgnore
    public static SoftKeyCacheEntry create(File propFile,File keystore, File certificate, String alias) {
        // Only alias, certificate file, keystore file and properties file are set here; the other fields stay null.
        final var entry = new SoftKeyCacheEntry();
        entry.setPropertiesFile(propFile);
        entry.setAlias(alias);
        entry.setCertificateFile(certificate);
        entry.setKeystoreFile(keystore);
        return entry;
    }


}

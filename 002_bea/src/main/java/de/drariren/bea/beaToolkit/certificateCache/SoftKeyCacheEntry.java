/*
 * Describes one cached softkey: its alias and its certificate, keystore and properties files, as a
 * bean that Jackson reads and writes through its getters and setters. The parsed certificate is
 * kept only in memory.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.security.cert.X509Certificate;

public class SoftKeyCacheEntry {
    private File certificateFile;
    private String alias;
    private File keystoreFile;
    private File propertiesFile;
  
    /**
     * Excluded from JSON, so an entry read back from JSON has a null certificate until
     * setCertificate is called, while the files and alias persist.
     */
    @JsonIgnore
    private X509Certificate certificate;
    
    
    /**
     * Alias, certificate file, keystore file and properties file are set. certificate stays
     * null until its setter is called.
     */
    @JsonIgnore
    public static SoftKeyCacheEntry create(File propFile, File keystore, File certificate, String alias){
      // Arguments are stored as given; a null file stays null, and no file is checked for
      // existence here.
      SoftKeyCacheEntry entry = new SoftKeyCacheEntry();
      entry.setAlias(alias);
      entry.setCertificateFile(certificate);
      entry.setKeystoreFile(keystore);
      entry.setPropertiesFile(propFile);
      return entry;
  }
  
    public File getCertificateFile() {
        return certificateFile;
    }

    public void setCertificateFile(File certificateFile) {
        this.certificateFile = certificateFile;
    }

    public File getKeystoreFile() {
        return keystoreFile;
    }

    public void setKeystoreFile(File keystoreFile) {
        this.keystoreFile = keystoreFile;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public File getPropertiesFile() {
        return propertiesFile;
    }

    public void setPropertiesFile(File propertiesFile) {
        this.propertiesFile = propertiesFile;
    }
}

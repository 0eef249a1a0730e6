/*
 * Holds the list of softkey cache entries, exposed through a getter and setter for Jackson, and
 * maps a certificate file to its keystore file.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SoftKeyCache {

    private List<SoftKeyCacheEntry> entries = new ArrayList<SoftKeyCacheEntry>();
    
    /**
     * Returns the keystore only when exactly one entry has an equal certificate file; no match or
     * several matches give null. File.equals compares paths, not the files they name.
     */
    @JsonIgnore
    public File  getKeystoreByCertificate(File certificateFile){
       List<SoftKeyCacheEntry> entry_list = entries.stream().filter(
              e -> e.getCertificateFile().equals(certificateFile)
           ).collect(Collectors.toList());
       return entry_list.size() == 1 ? entry_list.get(0).getKeystoreFile() : null;
     }

    public List<SoftKeyCacheEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<SoftKeyCacheEntry> entries) {
        this.entries = entries;
    }
}

package de.drariren.bea.beaToolkit.cache;

/**
 * Used to store a digest algorithm and a digest value in the attachment cache.
 * 
 */
public record DigestInformationCacheEntry(String algorithm, byte[] digestValue) {
	
}

/*
 * Keeps one LocalCryptoInformation in a static field shared by the whole process, read and
 * replaced through static accessors. The private constructor prevents instances, and the value
 * stays null until set.
 */
package de.drariren.bea.beaToolkit.cache;

import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;

public class LocalCryptoInformationCache {
	private static LocalCryptoInformation localCryptoInformation;

	/**
	 * private constructor to avoid instantiation
	 */
	private LocalCryptoInformationCache() {
	}

	public static LocalCryptoInformation getLocalCryptoInformation() {
		return localCryptoInformation;
	}

	public static void setLocalCryptoInformation(LocalCryptoInformation localCryptoInformation) {
		LocalCryptoInformationCache.localCryptoInformation = localCryptoInformation;
	}
}

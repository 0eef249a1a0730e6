package de.drariren.bea.beaToolkit.certificateCache;

import de.drariren.pcard.PCardCaller;

import java.security.KeyStore;

/**
 * PCardCaller that keeps the keystore of the last added card.
 */
public class PreloadCardCaller implements PCardCaller{
	private KeyStore cardKeystore;

	@Override
	public void onCardAdded(KeyStore keystore) {
		// Each added card replaces the previous keystore. The value stays null until a card is
		// added.
		cardKeystore = keystore;
	}

	/**
	 * Get the added keystore or null
	 */
	public KeyStore getKeyStore(){
		return cardKeystore;
	}

}

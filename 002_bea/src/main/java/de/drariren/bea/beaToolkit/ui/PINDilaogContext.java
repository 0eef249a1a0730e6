package de.drariren.bea.beaToolkit.ui;

/**
 * describes the sources that open the PIN-Dialog.
 * A result of this source will influence the result of the PIN-Dialog
 *
 */
public enum PINDilaogContext {
	/**
	 * Opening a SoftKeystore (Files->Open)
	 */
	OPEN_SOFTKEYSTORE,
	/**
	 * Opening a SoftKeyToken (Userkeys->Open/GetCertificateDecrypt)
	 */
	OPEN_SOFT_TOKEN, 
	/**
	 * Saving a SoftKeyToken (Einwilligung -> Neu)
	 */
	SAVE_SOFT_TOKEN, 
	/**
	 * Removing an existing SoftKeyToken  (Einwilligung -> Löschen bis Token neu generieren)
	 */
	REMOVE_SOFT_TOKEN,
	/**
	 * Errors while opening a Softkey (Files->Open)
	 */	
	OPEN_SOFTKEY
	
}

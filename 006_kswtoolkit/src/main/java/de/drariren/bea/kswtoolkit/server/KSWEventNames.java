/*
 * Enumerates event names: an error plus completed authentication, session key decryption, signing,
 * encryption and decryption steps.
 */
package de.drariren.bea.kswtoolkit.server;

public enum KSWEventNames {
	
	Error,
	AuthenticationDone,
	SessionKeyDecrypted,
	AttachmentSigned,
	MessageEncrypted,
	MessageDecrypted,
	MessageSigned,
	
}

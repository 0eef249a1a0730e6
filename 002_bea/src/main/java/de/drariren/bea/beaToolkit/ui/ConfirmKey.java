/*
 * Supplies the title and message of each confirmation dialog from a resource bundle. DialogFactory
 * logs the message and passes the key to a ConfirmDialog.
 */
package de.drariren.bea.beaToolkit.ui;

import java.util.ResourceBundle;

public enum ConfirmKey implements ErrorKey {
	BEACACHE_ERROR_WRONG_KEY_MSG, 
	BEACACHE_ERROR_SERVER_UNREACHABLE_MSG, 
	AUTENT_ALERT_WRONG_PING_MSG, 
	MSG_DTO_CREATOR_ALERT_CARD_COUNTER_EXPIRED_MSG,
	MSG_DTO_CREATOR_ALERT_WRONG_PING_MSG, 
	MSG_DTO_CREATOR_ALERT_CARD_NOT_INITIALIZED_MSG,
	RSAHANDLER_ALERT_CARD_COUNTER_EXPIRED_MSG,
	RSAHANDLER_ALERT_WRONG_PING_MSG, 
	SIGN_ATTACHMENT_ACTION_WRONG_PIN_MSG, 
	HANDLE_NEW_SOFTKEY_CANCEL_CERTIFICATE_SELECTION_MSG, 
	MSG_DTO_CREATOR_ALERT_NO_QES_MSG, 
	ATTACHMENT_ACTION_ALERT_ATTACHMENT_ALREADY_EXISTS_MSG, 
	ADD_ATTACHMENT_ACTION_ALERT_UPLOAD_UNSIGNED_MSG, 
	SIGN_ACTION_ALERT_NO_QES_MSG, 
	SIGN_ACTION_ALERT_CERT_REVOKED_MSG, 
	SIGN_ACTION_ALERT_CERT_VALIDATION_FAILED_MSG, 
	SIGN_MESSAGES_ACTION_ALERT_CANCELLED_MSG, 
	SIGN_ACTION_WRONG_PIN_MSG;

	/**
	 * Loaded once, when the enum class is initialised. The base name is the fully qualified class
	 * name, so the properties sit under this package's path on the classpath.
	 */
	private static final ResourceBundle res;

	static
	{
		res = ResourceBundle.getBundle(ConfirmKey.class.getName());
	}


	@Override
	public String getMessage()
	{
		// Looks up the constant's name plus a suffix, e.g.
		// SIGN_ACTION_WRONG_PIN_MSG.dialog.message. A missing key makes ResourceBundle throw
		// MissingResourceException.
		return res.getString(this.name() + ".dialog.message");
	}


	@Override
	public String getTitle()
	{
		return res.getString(this.name() + ".dialog.title");
	}

}

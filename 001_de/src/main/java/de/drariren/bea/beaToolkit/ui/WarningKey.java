/*
 * Warning identifiers whose dialog title and message are read from a resource bundle named after
 * this enum's fully qualified class name. Each lookup appends a fixed suffix to the constant's
 * name, so renaming or adding a constant requires matching title and message entries in the
 * bundle.
 */
package de.drariren.bea.beaToolkit.ui;

import java.util.ResourceBundle;

public enum WarningKey implements ErrorKey {
	DEFAULT,
	ERROR_DELETE_ENTRY,
	ERROR_NOT_SELECT_CERTIFICATE,
	CARD_EXPIRED_MSG,
	AUTENT_ALERT_CARD_COUNTER_EXPIRED_MSG,
	AUTENT_ALERT_CARD_NOT_INITIALIZED_MSG,
	AUTENT_ALERT_UNREACHABLE_MSG,
	BEACACHE_ALERT_PIN_CANCELLED_MSG,
	CERTIFICATE_CACHE_ALERT_TOKEN_EXISTS_MSG,
	CERTIFICATE_CACHE_ALERT_WRONG_PIN_MSG,
	HANDLE_NEW_SOFTKEY_ERROR_MSG,
	LOG_NO_LOGFILE_NO_VIEW,
	PIN_DONT_MATCH,
	//=======================================================
	// AddAttachmentAction keys
	//=======================================================
	ADD_ATTACHMENT_ACTION_ALERT_THROW_ERROR_DEFAULT_MSG,
	ADD_ATTACHMENT_ACTION_ALERT_WRONG_PIN_MSG,
	//=======================================================
	// AddRightsSignAction keys
	//=======================================================
	ADD_SIGN_RIGHT_ACTION_ALERT_WRONG_PIN_MSG,
	//=======================================================
	
	SIGN_ATTACHMENT_ACTION_ALERT_NO_QES_SCHRIFTSATZ_MSG,
	SIGN_ATTACHMENT_ACTION_COUNTER_EXPIRED_MSG,
	START_CLIENT_SECURITY_ALERT_ERROR_START_MSG,
	LOAD_ATTACHMENT_ACTION_ALERT_NO_APPLICATION_ASSOCIATED_MSG,
	
	SIGN_ACTION_COUNTER_EXPIRED_MSG,
	//======================================================= 
	// SignBaseAction pinInput keys
	//=======================================================
	SIGN_ACTION_CARD_NOT_INITIALIZED_MSG,
	SIGN_ACTION_PIN_INPUT_CANCELLED_MSG,
	SIGN_ACTION_PIN_INPUT_TOO_LONG_MSG,
	SIGN_ACTION_PIN_INPUT_TOO_SHORT_MSG,
	SIGN_ACTION_PIN_INPUT_LENGTH_MISMATCH_MSG,
	SIGN_ACTION_PIN_INPUT_TIMEOUT_MSG,	
	SIGN_ACTION_DEFUALT_MSG,
	//=======================================================
	
	
	SIGNATURE_EXCEPTION;

	/**
	 * Loaded once when the enum is initialized, using the default locale; if no such bundle
	 * exists, getBundle throws MissingResourceException and the enum cannot be used at all.
	 */
	private static final ResourceBundle res =
			ResourceBundle.getBundle(WarningKey.class.getName());

	@Override
	public String getMessage() {
		// For ERROR_DELETE_ENTRY this reads "ERROR_DELETE_ENTRY.dialog.message"; a missing entry
		// makes getString throw MissingResourceException rather than return null.
		return res.getString(name() + ".dialog.message");
	}

	@Override
	public String getTitle() {
		return res.getString(name() + ".dialog.title");
	}

}

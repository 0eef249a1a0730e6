package de.drariren.bea.beaToolkit.util;

/**
 * This enum contains all supported information about message format.
 *
 */
public enum MessageXmlKey
{

	/**
	 * ROOT_NODE
	 */
	ROOT_NODE("Nachricht"), //
  /**
	 * MESSAGE_TYPE
	 */
	MESSAGE_TYPE("Nachrichtentyp"), //
  /**
	 * SUBJECT
	 */
	SUBJECT("Betreff"), //
  /**
	 * ADDRESSEE_ID
	 */
	ADDRESSEE_ID("Empfaengerkennung"), //
	/**
	 * RECEIVER_NR
	 */
	RECEIVER_NR("Aktenzeichen_Empfaenger"), //
	/**
	 * SENDER_NR
	 */
	SENDER_NR("Aktenzeichen_Absender"), //
	/**
	 * SIGNATURE_LEVEL
	 */
	SIGNATURE_LEVEL("Signaturniveau"), //
	/**
	 * TEXT
	 */
	TEXT("Freitext"), //
	/**
	 * ATTACHMENT
	 */
	ATTACHMENT("Anlage"), //
	/**
	 * ATTACHMENT_NAME
	 */
	ATTACHMENT_NAME("Name"), //
	/**
	 * ATTACHMENT_TYPE
	 */
	ATTACHMENT_TYPE("Art"), //
  /**
	 * ATTACHMENT_DATE
	 */
	ATTACHMENT_DATE("Hinzugefuegt_am");

	/**
	 * The property key for message properties
	 */
	public final String	property;

	/**
	 * Constructor MessageXmlKey.
	 *
	 * @param _property
	 *          <code>String</code> the property key
	 */
	private MessageXmlKey(String _property)
	{
		// The key is fixed per constant and cannot change after construction.
		this.property = _property;
	}

	/**
	 * gets the property key as String
	 */
	@Override
	public String toString()
	{
		// Returns the key, not the constant name, so printing or concatenating ROOT_NODE yields
		// "Nachricht".
		return this.property;
	}

}

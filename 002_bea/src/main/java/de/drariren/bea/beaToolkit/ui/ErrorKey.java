package de.drariren.bea.beaToolkit.ui;

/**
 * Implemented by ConfirmKey and WarningKey, which read both texts from resource bundles.
 */
public interface ErrorKey
{
	/**
	 * @return the message specified for this key
	 */
	public String getMessage();
	
	/**
	 * @return the title specified for this key
	 */
	public String getTitle();
}

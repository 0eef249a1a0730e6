package de.drariren.bea.beaToolkit.util;

import de.drariren.bea.beaToolkit.ui.WarningKey;

/**
 * This is a utility for handling mCard error messages
 *
 */
public class McardErrorCodeUtil
{

	/** POS_PIN_INPUT_TIMEOUT */
	public static final int	PIN_INPUT_TIMEOUT		= 25600;
	/** POS_PIN_INPUT_TOO_SHORT */
	public static final int	PIN_INPUT_TOO_SHORT	= 25603;
	/** POS_PIN_INPUT_TOO_LONG */
	public static final int	PIN_INPUT_TOO_LONG	= 25604;

	/**
	 * @param _errorCode the error code
	 * @return the suitable warning message
	 */
	public static WarningKey getWarningKey(int _errorCode)
	{
		// The three known PIN input codes get their own messages; every other code, including
		// unknown ones, yields the cancelled message.
		if (PIN_INPUT_TIMEOUT == _errorCode)
		{
			return WarningKey.SIGN_ACTION_PIN_INPUT_TIMEOUT_MSG;
		}
    else if (PIN_INPUT_TOO_LONG == _errorCode)
    {
			return WarningKey.SIGN_ACTION_PIN_INPUT_TOO_LONG_MSG;
		}
		else if (PIN_INPUT_TOO_SHORT == _errorCode)
		{
			return WarningKey.SIGN_ACTION_PIN_INPUT_TOO_SHORT_MSG;
		}
    else
    {
			return WarningKey.SIGN_ACTION_PIN_INPUT_CANCELLED_MSG;
		}
	}
}

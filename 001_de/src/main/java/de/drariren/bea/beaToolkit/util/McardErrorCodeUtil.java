/*
 * Maps the four PIN-entry error codes defined here to the matching signing WarningKey messages;
 * every other code falls back to the PIN-cancelled message.
 */
package de.drariren.bea.beaToolkit.util;

import de.drariren.bea.beaToolkit.ui.WarningKey;

/**
 * Utilities um mit den McardErrorCodes umgehen zu koennen
 */
public class McardErrorCodeUtil
{
    /**
     * timeout at pin input
     */
    public static final int PIN_INPUT_TIMEOUT = 0x6400;

    /**
     * pin too short
     */
    public static final int PIN_INPUT_TOO_SHORT = 0x6403;

    /**
     * pin too long
     */
    public static final int PIN_INPUT_TOO_LONG = 0x6404;

    /**
     * wrong length of pin
     */
    public static final int PIN_INPUT_LENGTH_MISMATCH = 0x6700;

    private McardErrorCodeUtil()
    {
    }

    /**
     * The codes are distinct, so the order of the checks does not matter. Example:
     * PIN_INPUT_TOO_SHORT returns the too-short message, while 0 or any undefined code returns the
     * cancelled message.
     */
    public static WarningKey getWarningKey(int errorCode)
    {
        if (PIN_INPUT_TIMEOUT == errorCode)
        {
            return WarningKey.SIGN_ACTION_PIN_INPUT_TIMEOUT_MSG;
        }
        if (PIN_INPUT_TOO_LONG == errorCode)
        {
            return WarningKey.SIGN_ACTION_PIN_INPUT_TOO_LONG_MSG;
        }
        if (PIN_INPUT_TOO_SHORT == errorCode)
        {
            return WarningKey.SIGN_ACTION_PIN_INPUT_TOO_SHORT_MSG;
        }
        if (PIN_INPUT_LENGTH_MISMATCH == errorCode)
        {
            return WarningKey.SIGN_ACTION_PIN_INPUT_LENGTH_MISMATCH_MSG;
        }
        return WarningKey.SIGN_ACTION_PIN_INPUT_CANCELLED_MSG;
    }
}

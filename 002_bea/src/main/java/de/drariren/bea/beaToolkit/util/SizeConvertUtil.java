package de.drariren.bea.beaToolkit.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * This is an Utility for some size representations.
 *
 */
public class SizeConvertUtil
{

    /**
     * @param _size Size in Byte.
     * @return Size in KiloByte.
     */
    public static BigDecimal getFileSizeInKB(long _size)
    {
    	long size = _size;
        // Anything under 1024 bytes, including 0 and negative sizes, counts as 1 KB.
        if (size < 1024)
        {
            size = 1024;
        }
        double temp = (size) / Math.pow(1024, 1);
        // Rounds up to as many significant digits as the integer part has, e.g. 1536 bytes gives
        // 1.5, then 2; 1500000 bytes gives 1464.84375, then 1465.
        BigDecimal bd = BigDecimal.valueOf(temp).round(new MathContext(String.valueOf(((long) Math.floor(temp))).length(), RoundingMode.CEILING));
        return bd;
    }

    /**
     * @param _size Size in Byte.
     * @return Size in readable KiloByte representation.
     */
    public static String getFileSizeInKBReadable(long _size)
    {
        return new DecimalFormat("#,##0.#").format(getFileSizeInKB(_size));
    }

    /**
     * @param _size Size which has already convert to KiloByte representation.
     * @return Size in readable KiloByte representation.
     */
    public static String getFileSizeReadable(double _size)
    {
        // Turns kilobytes back into bytes, truncating, so 1.5 becomes 1536 and prints as "2".
        return new DecimalFormat("#,##0.#").format(getFileSizeInKB((long) (_size * 1024)));
    }

}

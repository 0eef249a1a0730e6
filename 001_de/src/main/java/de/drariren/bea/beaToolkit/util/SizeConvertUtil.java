package de.drariren.bea.beaToolkit.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SizeConvertUtil
{
    private SizeConvertUtil()
    {
    }

    /**
     * Konvertiere eine Dateigroesse von Bytes auf Kilobytes und runde sie auf nach Regeln, welche fuer
     * Datenkapazitaet gelten.
     *
     * @param _size
     *         - Dateigroesse in Bytes, Werte unter 1024 Bytes werden als 1024 Bytes gewertet.
     * @return Dateigroesse in KB, aufgerundet
     */
    public static BigDecimal getFileSizeInKB(long _size)
    {
        long fileSize = _size;
        // Also covers 0 and negative sizes.
        if (fileSize < 1024L)
        {
            // Mindestens 1 KB
            fileSize = 1024L;
        }
        double temp = fileSize / Math.pow(1024, 1);
        // Precision equals the digit count of the integer part, so CEILING rounds up to a whole
        // KB. For example, 1536 B is 1.5, giving 2; 10752 B is 10.5, giving 11; 2048 B stays 2.
        BigDecimal bd =
                BigDecimal.valueOf(temp).round(new MathContext(String.valueOf((long)Math.floor(temp)).length(),
                                                               RoundingMode.CEILING));
        return bd;
    }

    /**
     * FormatTool fuer FileSize von Bytes in KB
     */
    public static String getFileSizeInKBReadable(long fileSizeInByte)
    {
        // Grouping and decimal symbols follow the default locale.
        DecimalFormat df2 = new DecimalFormat("#,##0.#");
        return df2.format(SizeConvertUtil.getFileSizeInKB(fileSizeInByte));
    }

    /**
     * FormatTool fuer FileSize in KB
     */
    public static String getFileSizeReadable(double fileSize)
    {
        DecimalFormat df2 = new DecimalFormat("#,##0.#");
        // Input is in KB, and the cast truncates the byte value. For example, 2.3 KB becomes 2355
        // B and shows as 3, and anything under 1 KB shows as 1.
        return df2.format(SizeConvertUtil.getFileSizeInKB((long)(fileSize * 1024)));
    }
}

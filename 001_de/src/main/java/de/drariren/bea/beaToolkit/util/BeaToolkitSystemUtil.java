/*
 * Reports whether the JVM runs a 32-bit data model, using sun.arch.data.model; a missing or empty
 * value, or any other value such as 64, gives false.
 */
package de.drariren.bea.beaToolkit.util;

import org.apache.commons.lang3.StringUtils;

public class BeaToolkitSystemUtil
{
    private BeaToolkitSystemUtil()
    {
    }

    public static boolean is32BitEngine()
    {
        boolean retVal = false;
        String propArchDataModel = System.getProperty("sun.arch.data.model");
        if (StringUtils.isNotEmpty(propArchDataModel) && "32".equals(propArchDataModel))
        {
            retVal = true;
        }
        return retVal;
    }
}

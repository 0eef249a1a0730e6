/*
 * Empties a KeyStore by deleting every alias, wrapping any checked failure, such as an
 * uninitialized store, in a RuntimeException.
 */
package de.drariren.bea.beaToolkit.util;

import java.security.KeyStore;
import java.util.Collections;

public final class KeyStoreUtils
{

    private KeyStoreUtils()
    {
    }

    public static void clear(KeyStore keyStore)
    {
        try
        {
            // Collections.list copies the aliases first, so deleting entries does not disturb the
            // enumeration being walked.
            for (String alias : Collections.list(keyStore.aliases()))
            {
                keyStore.deleteEntry(alias);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("could not clear keyStore", e);
        }
    }
}

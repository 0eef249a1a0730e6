/*
 * Static helpers: a flag that is true only when HEADLESS_JDK is set to "true" in any letter case,
 * and a buffered stream copy.
 */
package de.drariren.signer.toolbox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utilities {

    /**
     * Are we running headless?
     */
    public static final boolean IS_RUNNING_HEADLESS = Boolean.parseBoolean(System.getenv("HEADLESS_JDK"));

    private Utilities() {
        // hide constructor
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then closes the input. The output stays
     * open, and signCMS closes it afterwards to finish the signature.
     */
    public static void handleContent(InputStream inputStream, OutputStream signedContent) throws IOException {
        byte[] buffer = new byte[4096];
        try(InputStream is = inputStream) {
            int r;
            while ((r = is.read(buffer)) > 0) {
                signedContent.write(buffer, 0, r);
            }
        }
    }

}

// Stand-in for the commons helper's Base64 output stream (outside library, not served): hands on to commons-codec.
package de.dalrefen.commons.base64;

import java.io.OutputStream;

public class Base64OutputStream extends org.apache.commons.codec.binary.Base64OutputStream {

    public Base64OutputStream(OutputStream out) {
        super(out);
    }
}

// Stand-in for the HTTP transport library's error when the server cannot be reached (outside library, not served).
package de.dalrefen.commons.net.http;

import java.io.IOException;

public class ConnectionException extends IOException {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}

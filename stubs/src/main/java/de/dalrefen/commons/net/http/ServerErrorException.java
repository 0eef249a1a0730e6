// Stand-in for the HTTP transport library's error for a non-success HTTP status (outside library, not served).
package de.dalrefen.commons.net.http;

import java.io.IOException;

public class ServerErrorException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int responseCode;

    public ServerErrorException(int responseCode, String message) {
        super("HTTP " + responseCode + ": " + message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

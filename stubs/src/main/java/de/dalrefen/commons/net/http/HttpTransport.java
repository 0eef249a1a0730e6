// Stand-in for the HTTP transport library's request/response channel (outside library, not served): wraps an HttpURLConnection.
package de.dalrefen.commons.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class HttpTransport {

    private final HttpURLConnection connection;

    HttpTransport(HttpURLConnection connection) {
        this.connection = connection;
    }

    /** Opens the request body; closing it completes the request. */
    public OutputStream getRequestStream() throws IOException {
        connection.setDoOutput(true);
        try {
            return connection.getOutputStream();
        } catch (SocketException | UnknownHostException | SocketTimeoutException e) {
            throw new ConnectionException("cannot connect to " + connection.getURL(), e);
        }
    }

    /**
     * Reads the response body. A status outside 2xx, and 204 (no content), gives a ServerErrorException
     * with the status code.
     */
    public String getResponseAsString() throws IOException {
        int code;
        try {
            code = connection.getResponseCode();
        } catch (SocketException | UnknownHostException | SocketTimeoutException e) {
            throw new ConnectionException("cannot connect to " + connection.getURL(), e);
        }
        if (code < 200 || code >= 300 || code == HttpURLConnection.HTTP_NO_CONTENT) {
            throw new ServerErrorException(code, read(connection.getErrorStream()));
        }
        return read(connection.getInputStream());
    }

    private String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (in) {
            in.transferTo(out);
        }
        return out.toString(charset());
    }

    private Charset charset() {
        String type = connection.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}

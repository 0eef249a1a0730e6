// Stand-in for the HTTP transport library's request settings (outside library, not served): plain data holder.
package de.dalrefen.commons.net.http;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RequestParameter {

    /** HTTP method of the request. */
    public enum RequestMethod {
        POST
    }

    /** When to check the connection before the request; this transport makes no separate check. */
    public enum DoConnectionCheck {
        NEVER
    }

    private final URI uri;
    private String contentType;
    private RequestMethod requestMethod = RequestMethod.POST;
    private DoConnectionCheck doConnectionCheck;
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();

    public RequestParameter(URI uri) {
        this.uri = uri;
    }

    public void setRequestHeader(String name, String value) {
        requestHeaders.put(name, value);
    }
}

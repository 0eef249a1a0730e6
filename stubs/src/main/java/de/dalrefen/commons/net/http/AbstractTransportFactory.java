// Stand-in for the HTTP transport library's factory (outside library, not served): opens HttpURLConnections with the configured proxy and trust store.
package de.dalrefen.commons.net.http;

import de.dalrefen.commons.net.http.conf.TransportConfiguration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AbstractTransportFactory {

    private static final AbstractTransportFactory INSTANCE = new AbstractTransportFactory();

    private final TransportConfiguration transportConfiguration = new TransportConfiguration();

    public static AbstractTransportFactory getTransportFactory() {
        return INSTANCE;
    }

    public TransportConfiguration getTransportConfiguration() {
        return transportConfiguration;
    }

    public static HttpTransport getHttpTransport(RequestParameter params) throws IOException {
        TransportConfiguration conf = INSTANCE.transportConfiguration;
        URI uri = params.getUri();
        URL url = uri.toURL();
        URLConnection con = conf.getProxyProvider() == null
                ? url.openConnection() : url.openConnection(conf.getProxyProvider().select(uri));
        if (!(con instanceof HttpURLConnection)) {
            throw new IOException("not an http url: " + uri);
        }
        if (con instanceof HttpsURLConnection) {
            ((HttpsURLConnection) con).setSSLSocketFactory(conf.getSslCertificateProvider().getSslSocketFactory());
        }
        HttpURLConnection hcon = (HttpURLConnection) con;
        hcon.setRequestMethod(params.getRequestMethod().name());
        if (params.getContentType() != null) {
            hcon.setRequestProperty("Content-Type", params.getContentType());
        }
        for (Map.Entry<String, String> header : params.getRequestHeaders().entrySet()) {
            hcon.setRequestProperty(header.getKey(), header.getValue());
        }
        return new HttpTransport(hcon);
    }
}

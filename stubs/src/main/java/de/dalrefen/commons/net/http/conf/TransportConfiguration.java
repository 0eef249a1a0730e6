// Stand-in for the HTTP transport library's global settings (outside library, not served): proxy provider and TLS trust.
package de.dalrefen.commons.net.http.conf;

import de.dalrefen.commons.net.http.conf.proxy.DefaultSelectorProxyProvider;

import lombok.Getter;
import lombok.Setter;

@Getter
public class TransportConfiguration {

    /** Proxy selection for each request; without one the JDK default applies. */
    @Setter
    private DefaultSelectorProxyProvider proxyProvider;

    /** Kept for the callers that turn it off; this transport makes no separate connection check. */
    @Setter
    private boolean forceConnectionCheck;

    private final SSLCertificateProvider sslCertificateProvider = new SSLCertificateProvider();
}

// Stand-in for the HTTP transport library's proxy provider (outside library, not served): asks the JDK's default ProxySelector.
package de.dalrefen.commons.net.http.conf.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

public class DefaultSelectorProxyProvider {

    /** The first proxy the default ProxySelector offers for the address, or a direct connection. */
    public Proxy select(URI uri) {
        ProxySelector selector = ProxySelector.getDefault();
        List<Proxy> proxies = selector == null ? List.of() : selector.select(uri);
        return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
    }
}

/*
 * Host name verifier that logs the first peer certificate at debug level and returns true for
 * every host name, even when the peer cannot be read.
 */
package de.drariren.bea.beaToolkit.autent;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NullHostnameVerifier implements HostnameVerifier {

    private static final Logger LOG = LogManager.getLogger(NullHostnameVerifier.class);

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            LOG.debug("" + session.getPeerCertificates()[0]);
        }
        catch (SSLPeerUnverifiedException e) {
            LOG.error("", e);
        }
        return true;
    }

}

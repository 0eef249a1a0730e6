/*
 * Sends a form-encoded POST to an autent address and returns the response body as a string.
 * callSSL wraps the given bytes as a SAMLRequest field and turns off connection checks on both the
 * transport factory's configuration and the request. It then writes the body and reads the answer.
 * I/O and URI errors are logged and rethrown as BeaConnectionException with the address in the
 * message.
 */
package de.drariren.bea.beaToolkit.autent;

import de.dalrefen.commons.net.http.AbstractTransportFactory;
import de.dalrefen.commons.net.http.HttpTransport;
import de.dalrefen.commons.net.http.RequestParameter;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.exceptions.BeaConnectionException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.bind.DatatypeConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutentSSLConnector {

    private static final Logger LOG = LogManager.getLogger(AutentSSLConnector.class);


    public static String callSSL(String address, byte[] postData) throws BeaConnectionException {
        try {
            // Example: the bytes "ab" give the Base64 text "YWI=", which URL-encodes to "YWI%3D",
            // so the body is "SAMLRequest=YWI%3D". That body is encoded in the toolkit's default
            // encoding.
            postData = ("SAMLRequest=" + URLEncoder.encode(DatatypeConverter.printBase64Binary(postData), "UTF-8")).getBytes(BeaToolkitContext.getInstance().getDefaultEncoding());

            URL url = new URL(address);
            LOG.debug("Start SSL-call to " + url.toString().replace("https://www.portal.example/gov_autent/async", "PROD_AUT").replace("https://test.portal.example/gov_autent/async", "STA_AUT").replace("https://schulung.portal.example/gov_autent/async", "SPT_AUT"));

            // This is set on the factory's configuration rather than on this request. The
            // per-request setting below covers the request itself.
            AbstractTransportFactory.getTransportFactory().getTransportConfiguration().setForceConnectionCheck(false);
            RequestParameter requestParam = new RequestParameter(url.toURI());
            requestParam.setContentType("application/x-www-form-urlencoded");
            requestParam.setDoConnectionCheck(RequestParameter.DoConnectionCheck.NEVER);
            requestParam.setRequestHeader("charset", "utf-8");
            requestParam.setRequestHeader("Accept-Charset", "UTF-8");
            
            HttpTransport httpTransport = AbstractTransportFactory.getHttpTransport(requestParam);

            // The body must be fully written and the stream closed before the response is read on
            // the next line.
            try (OutputStream outs = httpTransport.getRequestStream()) {
                outs.write(postData);
                outs.close();
            }
            return httpTransport.getResponseAsString();
        }
        catch (IOException | URISyntaxException e) {
            LOG.error("Can not connect to autent for address " + address, e);
            throw new BeaConnectionException("Can not connect to autent for address " + address);
        }
    }

}

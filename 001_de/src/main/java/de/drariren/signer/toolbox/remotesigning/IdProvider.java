/*
 * Talks to an identity provider. authenticate presents a TLS client credential to the provider's
 * /auth/tls endpoint and returns the ID token bytes. loginForRemoteSignature then passes that
 * token to a RemoteSignatureAPI aimed at the provider's /id-token/sad endpoint. The HttpClient
 * built in authenticate is kept in a field and reused for the login, so authenticate must run
 * first, and each call replaces the client.
 */
package de.drariren.signer.toolbox.remotesigning;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import javax.net.ssl.SSLContext;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@RequiredArgsConstructor
public class IdProvider {

    private final Logger log = LogManager.getLogger(getClass());

    /** URL of the IDP's remote-signature-api */
    private final URI idpUrl;

    private HttpClient httpClient;


    /**
     * Exchange TLS credential for an ID Token and log in for remote signature.
     */
    public RemoteSigner loginForRemoteSignature(SSLContext tlsCredential, URI remoteSignatureServiceUrl) {
        byte[] token = authenticate(tlsCredential);
        // The token endpoint is idpUrl with /id-token/sad appended as text, so a base ending in
        // .../api yields .../api/id-token/sad.
        return new RemoteSignatureAPI(URI.create(idpUrl + "/id-token/sad").normalize(), remoteSignatureServiceUrl, httpClient)
                .login(token);
    }

    /**
     * Exchange TLS credential for an ID Token
     */
    public byte[] authenticate(SSLContext tlsCredential) {
        // Client authentication happens in the TLS handshake with this context, and the request
        // itself carries no credential.
        httpClient = HttpClient.newBuilder().sslContext(tlsCredential).build();
        var uri = URI.create(idpUrl + "/auth/tls").normalize();
        var request = HttpRequest.newBuilder(uri)
                .header("Accept", "application/octet-stream")
                .GET()
                .build();

        try {
            var response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() != 200) {
                // The body is Base64-encoded so that binary error bodies can go into the message
                // text.
                var encodedBody = response.body() != null ? Base64.getEncoder().encodeToString(response.body()) : null;
                var message = String.format("IdProvide.authenticate(%s) response code %d, response body %s",
                        uri, response.statusCode(), encodedBody);
                throw new RemoteSignatureException(message);
            }
            log.debug("IdProvide.authenticate({}) response code {}", uri, response.statusCode());
            return response.body();

        } catch (InterruptedException e) {
            log.error(() -> String.format("IdProvide.authenticate(%s) interrupted", uri), e);
            Thread.currentThread().interrupt();
            throw new RemoteSignatureException(e);
        } catch (Exception e) {
            log.error(() -> String.format("IdProvide.loginForRemoteSignature(%s) failed", uri), e);
            throw new RemoteSignatureException(e);
        }
    }

}

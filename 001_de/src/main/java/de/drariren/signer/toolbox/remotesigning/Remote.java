/*
 * Stateless HTTP calls of the remote-signature flow, each sent on a caller-supplied HttpClient.
 * listKeys fetches the user's signing certificates, augmentToken binds a SAD public key to an ID
 * token, and remoteSign posts a SAD to the signing service. All three follow one pattern. Any
 * status but 200 becomes a RemoteSignatureException with the Base64 body in its message. An
 * interrupt restores the thread's interrupt flag before rethrowing, and any other failure is
 * wrapped with a fixed message.
 */
package de.drariren.signer.toolbox.remotesigning;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.PublicKey;
import java.util.Base64;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Procedures for the IDP, Bnotk and the service provider to communicate with another
 */
public class Remote {

    private static final Logger LOG = LogManager.getLogger(Remote.class);

    /**
     * Unknown JSON properties are ignored, so extra fields in server replies do not fail
     * deserialization.
     */
    private static final ObjectMapper json = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private Remote() {
        // hide constructor
    }

    /**
     * List signer key's the logged in user has available.
     *
     * Implemented against /resources/certificates
     */
    public static List<RemoteSignatureKeyJson> listKeys(URI keyManagerUri, String uuid, byte[] idToken, HttpClient httpClient) {
        try {
            // uuid goes into the query as given. Characters that are illegal in a URI make
            // URI.create throw, and the generic handler below wraps that.
            var uri = URI.create(keyManagerUri + "/resources/certificates?application=RemoteSignature&uuid=" + uuid).normalize();
            var requestBuilder = HttpRequest
                    .newBuilder(uri)
                    .header("Authorization", "Bearer " + Base64.getEncoder().encodeToString(idToken))
                    .GET();

            var response = httpClient.send(requestBuilder.build(), HttpResponse.BodyHandlers.ofByteArray());

            if (response.statusCode() != 200) {
                var encodedBody = response.body() != null ? Base64.getEncoder().encodeToString(response.body()) : null;
                var message = String.format("Remote.listKeys(%s) call response code %d response body %s",
                        uri, response.statusCode(), encodedBody);
                throw new RemoteSignatureException(message);
            }
            LOG.debug("Remote.listKeys({}) call response code {}", uri, response.statusCode());
            // The reply must be a JSON array of key objects. List.of gives an unmodifiable list
            // and throws on a null reply or null entries, and the handler below wraps that.
            return List.of(json.readValue(response.body(), RemoteSignatureKeyJson[].class));

        } catch (InterruptedException e) {
            LOG.error(() -> String.format("Remote.listKeys(%s) interrupted", keyManagerUri), e);
            Thread.currentThread().interrupt();
            throw new RemoteSignatureException("interrupted list-keys", e);
        } catch (Exception e) {
            LOG.error(() -> String.format("Remote.listKeys(%s) interrupted", keyManagerUri), e);
            throw new RemoteSignatureException("failed to list keys", e);
        }
    }

    /**
     * Augment ID Token with SAD public key
     *
     * Implemented against /id-token/sad
     */
    public static byte[] augmentToken(URI tokenAugmentationUrl, PublicKey sadPublicKey, byte[] idToken, HttpClient httpClient) {
        try {
            // Jackson writes both byte arrays as Base64 strings in fields named idToken and
            // sadPublicKey. The key goes in its standard encoded form, X.509 SubjectPublicKeyInfo
            // for EC keys.
            var request = new TokenAugmentationRequest(idToken, sadPublicKey.getEncoded());

            var requestBuilder = HttpRequest
                    .newBuilder(tokenAugmentationUrl)
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/octet-stream")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(json.writeValueAsBytes(request)));

            var response = httpClient.send(requestBuilder.build(), HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() != 200) {
                var encodedBody = response.body() != null ? Base64.getEncoder().encodeToString(response.body()) : null;
                var message = String.format("Remote.augmentToken(%s) call response code %d response body %s",
                        tokenAugmentationUrl, response.statusCode(), encodedBody);
                throw new RemoteSignatureException(message);
            }
            LOG.debug("Remote.augmentToken(uri={}, pk={}) call response code {}", tokenAugmentationUrl, sadPublicKey, response.statusCode());
            // The augmented token is returned as raw bytes, without being parsed.
            return response.body();

        } catch (InterruptedException e) {
            LOG.error(() -> String.format("Remote.augmentToken(uri=%s, pk=%s) interrupted", tokenAugmentationUrl, sadPublicKey), e);
            Thread.currentThread().interrupt();
            throw new RemoteSignatureException("interrupted token augmentation", e);
        } catch (Exception e) {
            LOG.error(() -> String.format("Remote.augmentToken(uri=%s, pk=%s) failed", tokenAugmentationUrl, sadPublicKey), e);
            throw new RemoteSignatureException("failed to augment token with SAD public key", e);
        }
    }

    /**
     * Send the SAD to the remote signature service and return the results.
     */
    public static List<byte[]> remoteSign(URI remoteSignatureServiceUrl, byte[] sad, HttpClient httpClient) {
        try {
            // The SAD bytes form the whole request body, unchanged.
            var requestBuilder = HttpRequest.newBuilder(remoteSignatureServiceUrl)
                    .header("Content-Type", "application/octet-stream")
                    .header("Accept", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(sad));

            var response = httpClient.send(requestBuilder.build(), HttpResponse.BodyHandlers.ofByteArray());

            if (response.statusCode() != 200) {
                var encodedBody = response.body() != null ? Base64.getEncoder().encodeToString(response.body()) : null;
                var message = String.format("Remote.remoteSign(uri=%s) call response code %d response body %s",
                        remoteSignatureServiceUrl, response.statusCode(), encodedBody);
                throw new RemoteSignatureException(message);
            }
            LOG.debug("Remote.remoteSign(uri={}) call response code {}", remoteSignatureServiceUrl, response.statusCode());
            // Jackson decodes each array entry from a Base64 string, so a reply of two strings
            // yields a list of two byte arrays.
            return List.of(json.readValue(response.body(), byte[][].class));
        } catch (InterruptedException e) {
            LOG.error(() -> String.format("Remote.remoteSign(uri=%s) interrupted", remoteSignatureServiceUrl), e);
            Thread.currentThread().interrupt();
            throw new RemoteSignatureException("interrupted signature operation", e);
        } catch (Exception e) {
            LOG.error(() -> String.format("Remote.remoteSign(uri=%s) failed", remoteSignatureServiceUrl), e);
            throw new RemoteSignatureException("failed to send remote signature request", e);
        }
    }

    /**
     * Lombok generates the getters Jackson uses to serialize this request, plus the no-args
     * constructor and setters for reading one back.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    private static class TokenAugmentationRequest {
        byte[] idToken;
        byte[] sadPublicKey;
    }
}

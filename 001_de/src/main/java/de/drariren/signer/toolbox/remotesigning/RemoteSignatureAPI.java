/*
 * Turns an ID token into a RemoteSigner. login creates a fresh EC key pair on curve secp521r1 and
 * sends its public half to the token-augmentation endpoint. It then reads the user's uuid from the
 * token and builds the signer from the augmented token, the private key and the shared HttpClient.
 * Both URLs are normalized once, in the constructor.
 */
package de.drariren.signer.toolbox.remotesigning;

import de.drariren.signer.toolbox.IdTokenParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.ECGenParameterSpec;

public class RemoteSignatureAPI {

    private final URI tokenAugmentationUrl;
    private final URI remoteSignatureServiceUrl;
    private final HttpClient httpClient;
    private final IdTokenParser idTokenParser = new IdTokenParser();

    public RemoteSignatureAPI(URI tokenAugmentationUrl, URI remoteSignatureServiceUrl, HttpClient httpClient) {
        this.tokenAugmentationUrl = tokenAugmentationUrl.normalize();
        this.remoteSignatureServiceUrl = remoteSignatureServiceUrl.normalize();
        this.httpClient = httpClient;
    }

    /**
     * Exchange the ID Token for a temporary remote signer
     *
     * Abstraction over Bnotk, IDP and Service provider
     */
    public RemoteSigner login(byte[] idToken) {
        // A new key pair is made for every login, and its private key goes only to the signer
        // built below.
        var sadKeyPair = generateSadKeyPair();
        var augmentedToken = Remote.augmentToken(tokenAugmentationUrl, sadKeyPair.getPublic(), idToken, httpClient);
        // The uuid is read from the token as received, not from the augmented one.
        var uuid = idTokenParser.uuid(idToken);
        return new RemoteSigner(remoteSignatureServiceUrl, uuid, augmentedToken, sadKeyPair.getPrivate(), httpClient);
    }

    private static KeyPair generateSadKeyPair() {
        try {
            var keyPairGenerator = KeyPairGenerator.getInstance("EC");
            keyPairGenerator.initialize(new ECGenParameterSpec("secp521r1"));
            return keyPairGenerator.generateKeyPair();
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
            throw new RemoteSignatureException("failed to generate SAD keypair", e);
        }
    }

}

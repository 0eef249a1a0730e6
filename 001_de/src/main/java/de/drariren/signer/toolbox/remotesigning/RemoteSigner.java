package de.drariren.signer.toolbox.remotesigning;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * A remote-signing client, an instance of this class is configured with:
 * <ul>
 *   <li>{@code remoteSignatureServiceUrl} the URL of the remote signature service.</li>
 *   <li>{@code uuid} the UUID sent when listing the keys.</li>
 *   <li>{@code augmentedToken} the token embedded in the signature activation data (SAD).</li>
 *   <li>{@code sadSigningKey} needed to sign the signature activation data (SAD).</li>
 *   <li>{@code httpClient} the client used for the requests to the remote services.</li>
 * </ul>
 */
@AllArgsConstructor
public class RemoteSigner
{

  private final URI remoteSignatureServiceUrl;

  private final String uuid;

  private final byte[] augmentedToken;

  private final PrivateKey sadSigningKey;

  private final HttpClient httpClient;

  /**
   * Let the remote signing service sign hashes with the signing key identified by {@code keyId}.
   *
   * @param algorithm the digest algorithm the hash values were created with
   * @param keyId the keyId of the signing key obtained from the {@link #listKeys(URI) listKeys} method
   * @param hashValues the byte representation of the hashes to sign
   * @return the signature values returned by the remote signing service
   */
  public List<byte[]> sign(HashAlgorithm algorithm, String keyId, List<byte[]> hashValues)
  {
    // The SAD binds token, key id, digest algorithm and hashes together, so sadSignature only
    // holds for exactly these values.
    var sadTbs = new SadTbs(augmentedToken, keyId, algorithm.toAlgorithmIdentifier(), hashValues);
    // The signature covers the DER bytes of sadTbs. DER gives one encoding per value, so
    // re-encoding sadTbs inside sad below yields the same bytes.
    var sadSignature = signSad(encode(sadTbs), sadSigningKey);
    var sad = new SignatureActivationData(sadTbs, sadSignature);
    // The whole SAD, tbs plus signature, is DER-encoded again for the request.
    return Remote.remoteSign(remoteSignatureServiceUrl, encode(sad), httpClient);
  }

  public List<byte[]> sign(HashAlgorithm algorithm, RemoteSignatureKey key, List<byte[]> hashValues)
  {
    // Only the key id is used. The certificate of the key plays no part in signing.
    return sign(algorithm, key.getKeyId(), hashValues);
  }

  /**
   * List the keys provided by the key manager and map them to {@link RemoteSignatureKey} instances.
   */
  public List<RemoteSignatureKey> listKeys(URI keyManagerUrl)
  {
    // Each entry returned by the key manager maps to one key. A sequential stream keeps the order.
    return Remote.listKeys(keyManagerUrl, uuid, augmentedToken, httpClient).stream()
      .map(RemoteSignatureKeyJson::toRemoteSignatureKey).collect(Collectors.toList());
  }

  private static byte[] encode(ASN1Encodable encodable)
  {
    try
    {
      // DER rather than BER, so the bytes are unique for a value and match what was signed.
      return encodable.toASN1Primitive().getEncoded("DER");
    }
    catch (IOException ex)
    {
      // The checked IOException is wrapped so callers need no checked handling.
      throw new RemoteSignatureException("failed to encode IdentityToken", ex);
    }
  }

  private static byte[] signSad(byte[] data, PrivateKey signingKey)
  {
    try
    {
      // This requires sadSigningKey to be an EC key. Any other key fails in initSign and is
      // rethrown as RemoteSignatureException.
      var signature = Signature.getInstance("SHA256withECDSA");
      signature.initSign(signingKey);
      signature.update(data);
      return signature.sign();
    }
    catch (InvalidKeyException | SignatureException | NoSuchAlgorithmException e)
    {
      throw new RemoteSignatureException("failed to sign SAD", e);
    }
  }

}

/*
 * Wraps one remote signing key so that CMS signatures can be made with it: createPkcs7Tool pairs
 * the key's certificate with a content signer whose SHA-256 hash is sent to the remote signer.
 */
package de.drariren.signer.toolbox;

import de.drariren.signer.toolbox.remotesigning.HashAlgorithm;
import de.drariren.signer.toolbox.remotesigning.RemoteSignatureKey;
import de.drariren.signer.toolbox.remotesigning.RemoteSigner;

import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;

import org.bouncycastle.operator.ContentSigner;

public class BnotkSigner
{

  private final RemoteSigner remoteSigner;

  private final RemoteSignatureKey signingKey;


  public BnotkSigner(RemoteSigner remoteSigner,
                     RemoteSignatureKey signingKey)
  {
    this.remoteSigner = Objects.requireNonNull(remoteSigner, "The parameter 'remoteSigner' must not be null.");
    this.signingKey = Objects.requireNonNull(signingKey, "The parameter 'signingKey' must not be null.");
  }


  public Pkcs7Tool createPkcs7Tool(byte[] data)
  {
    Objects.requireNonNull(data, "The parameter 'data' must not be null.");
    // ContentSignerRsaSsaPss hashes the buffered content with SHA-256 itself, so this callback
    // must forward the hash unchanged rather than hash it again.
    ContentSigner contentSigner = new ContentSignerRsaSsaPss(this::signWithoutHashing);
    return new Pkcs7Tool(data, signingKey.getCertificate(), contentSigner);
  }


  @SneakyThrows
  private byte[] signWithoutHashing(byte[] hash)
  {
    // The hash is sent as a single-element list, labelled SHA256 to match that digest, and the
    // first returned signature is the result.
    List<byte[]> signatures = remoteSigner.sign(HashAlgorithm.SHA256,
                                                signingKey,
                                                List.of(hash));
    return signatures.get(0);
  }


  public RemoteSignatureKey getSigningKey()
  {
    return signingKey;
  }

}

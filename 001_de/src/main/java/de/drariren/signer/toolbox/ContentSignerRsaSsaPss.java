package de.drariren.signer.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.function.UnaryOperator;

import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * A ContentSigner for bouncy castle which does not depend on java security provider private key
 * implementations. The SHA-256 hash of the data to be signed is passed directly to the rawSigner
 * function.
 */
public class ContentSignerRsaSsaPss implements ContentSigner
{

  /**
   * RSASSA-PSS with SHA-256 and MGF1
   */
  private static final AlgorithmIdentifier algorithmIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSAandMGF1");

  /**
   * Collects every byte BouncyCastle writes for signing and is never reset, so each instance
   * serves one signature only.
   */
  private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

  private final UnaryOperator<byte[]> rawSigner;


  /**
   * @param rawSigner a function which takes the hash of the data that should be signed.
   */
  public ContentSignerRsaSsaPss(final UnaryOperator<byte[]> rawSigner)
  {
    this.rawSigner = Objects.requireNonNull(rawSigner);
  }

  @Override
  public AlgorithmIdentifier getAlgorithmIdentifier()
  {
    return algorithmIdentifier;
  }

  @Override
  public OutputStream getOutputStream()
  {
    return outputStream;
  }

  @Override
  public byte[] getSignature()
  {
    // The hash is always 32 bytes and must match the SHA-256 named in the algorithm identifier.
    byte[] inputHash = DigestUtils.sha256(outputStream.toByteArray());
    // rawSigner must return the finished RSASSA-PSS signature; it is returned unchanged.
    return rawSigner.apply(inputHash);
  }
}

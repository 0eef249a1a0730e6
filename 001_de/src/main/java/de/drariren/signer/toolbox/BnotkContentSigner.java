package de.drariren.signer.toolbox;

import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jcajce.io.OutputStreamFactory;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * A ContentSigner for bouncy castle that signs with a java.security.Signature of the given
 * provider, so keys that only their own provider can use (e.g. card keys of "OCF") sign the data.
 * Each instance serves one signature.
 */
public class BnotkContentSigner implements ContentSigner
{

  private final AlgorithmIdentifier algorithmIdentifier;

  private final Signature signature;

  /**
   * @param key the signing key
   * @param algorithm JCA signature algorithm name, e.g. "SHA256withRSAandMGF1"
   * @param provider name of the provider that holds the key's implementation
   */
  public BnotkContentSigner(final PrivateKey key, final String algorithm, final String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException
  {
    this.algorithmIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find(algorithm);
    this.signature = Signature.getInstance(algorithm, provider);
    this.signature.initSign(key);
  }

  @Override
  public AlgorithmIdentifier getAlgorithmIdentifier()
  {
    return algorithmIdentifier;
  }

  @Override
  public OutputStream getOutputStream()
  {
    // Everything written here goes into signature.update.
    return OutputStreamFactory.createStream(signature);
  }

  @Override
  public byte[] getSignature()
  {
    try
    {
      return signature.sign();
    }
    catch (SignatureException e)
    {
      throw new RuntimeOperatorException("exception obtaining signature: " + e.getMessage(), e);
    }
  }
}

/*
 * Creates and checks a CMS signature over an in-memory byte array for a single certificate.
 * createPkcs7 signs data with the supplied ContentSigner and adds a signing-certificate-v2
 * attribute and the certificate itself. verifyPkcs7 checks a given signature against the same data
 * and certificate.
 */
package de.drariren.signer.toolbox;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

public class Pkcs7Tool
{

  private final byte[] data;

  private final X509Certificate certificate;

  private final ContentSigner contentSigner;


  public Pkcs7Tool(byte[] data,
                   X509Certificate certificate,
                   ContentSigner contentSigner)
  {
    this.data = data;
    this.certificate = certificate;
    this.contentSigner = contentSigner;
  }


  public byte[] createPkcs7()
  {
    try
    {
      final CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
      final JcaDigestCalculatorProviderBuilder digestCalculatorProvider = new JcaDigestCalculatorProviderBuilder();
      final JcaSignerInfoGeneratorBuilder signerInfoGenerator = new JcaSignerInfoGeneratorBuilder(digestCalculatorProvider.build());
      // The signed-attribute generator must be set before build on the next line. It carries the
      // SHA-256 hash of the certificate; if that attribute cannot be created, no generator is set.
      AbstractSign.addSigningCertificateV2(signerInfoGenerator, new X509Certificate[] {certificate});
      generator.addSignerInfoGenerator(signerInfoGenerator.build(contentSigner, certificate));
      // The signer certificate is embedded so that a verifier can find it in the signature.
      final Store certs = new JcaCertStore(Collections.singletonList(certificate));
      generator.addCertificates(certs);
      // Without an encapsulation flag the content is not embedded, so the signature is detached
      // and verification needs the data supplied again.
      final CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(data));
      return signedData.getEncoded();
    }
    catch (OperatorCreationException | CertificateEncodingException | CMSException | IOException e)
    {
      throw new RuntimeException("failed to create bouncycastle pkcs7", e);
    }
  }


  public boolean verifyPkcs7(byte[] signature)
  {
    try
    {
      // The stored data is given as the detached content, and verification uses this tool's own
      // certificate key rather than any certificate carried in the signature.
      final CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(data), signature);
      final SignerInformationStore signers = signedData.getSignerInfos();
      // Only the first signer is checked; a signature with no signers makes next() throw
      // NoSuchElementException.
      SignerInformation signerInfo = signers.getSigners().iterator().next();
      SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC")
                                                                                   .build(certificate.getPublicKey());
      return signerInfo.verify(verifier);
    }
    catch (CMSException | OperatorCreationException e)
    {
      throw new RuntimeException("failed to verify with bouncy castle", e);
    }
  }
}

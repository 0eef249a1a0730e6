package de.drariren.signer.toolbox.remotesigning;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One entry of the key manager's JSON array of signing keys: the key id and the DER certificate
 * (Base64 in the JSON). Unknown JSON fields are ignored.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteSignatureKeyJson
{

  String keyId;

  byte[] certificate;

  /**
   * Parses the certificate; a certificate that does not parse ends in RemoteSignatureException.
   */
  public RemoteSignatureKey toRemoteSignatureKey()
  {
    try
    {
      var factory = CertificateFactory.getInstance("X.509");
      var cert = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(certificate));
      return new RemoteSignatureKey(cert, keyId);
    }
    catch (CertificateException | RuntimeException e)
    {
      throw new RemoteSignatureException("failed to read certificate of key " + keyId, e);
    }
  }
}

package de.drariren.bea.kswtoolkit.socketactions.impl;

import java.security.cert.X509Certificate;

/**
 * Immutable pairing of a CRAM session id with the certificate chosen for it; both references are
 * kept exactly as passed, null included.
 */
public class CramSessionData
{
  private final String cramSessionId;
  private final X509Certificate certificate;

  /**
   * Holds the CramSession Id and the Certificate needed to select the correct certificate
   */
  public CramSessionData(String cramSessionId, X509Certificate certificate)
  {
    this.cramSessionId = cramSessionId;
    this.certificate = certificate;
  }

  public String getCramSessionId()
  {
    return cramSessionId;
  }

  public X509Certificate getCertificate()
  {
    return certificate;
  }
}

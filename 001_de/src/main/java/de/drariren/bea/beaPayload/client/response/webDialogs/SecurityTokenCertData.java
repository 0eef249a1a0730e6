/*
 * Lists the certificates of a security token; each nested CertificateInfo keeps subject, issuer,
 * expiry, signature level and details as plain strings.
 */
package de.drariren.bea.beaPayload.client.response.webDialogs;

import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class SecurityTokenCertData
{

  private List<CertificateInfo> certificateList;

  @Setter
  @Getter
  public static class CertificateInfo
  {

    private String subject;

    private String issuer;

    private String expirationDate;

    private String signatureLevel;

    private List<String> details;

  }
}

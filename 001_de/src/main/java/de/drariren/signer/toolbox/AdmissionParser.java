/*
 * Reads the professional admission extension of an X.509 certificate and returns the text of its
 * first profession item, descending through the Bouncy Castle admission structures one level at a
 * time.
 */
package de.drariren.signer.toolbox;

import java.security.cert.X509Certificate;
import java.util.Optional;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.isismtt.x509.AdmissionSyntax;
import org.bouncycastle.asn1.isismtt.x509.Admissions;
import org.bouncycastle.asn1.isismtt.x509.ProfessionInfo;
import org.bouncycastle.asn1.x500.DirectoryString;

public class AdmissionParser
{

  private static final String ADMISSION_OID = "1.3.36.8.3.3";


  /**
   * Returns null when the certificate is null, lacks the ADMISSION_OID extension, or has an empty
   * admission, profession-info or profession-item array; only the first entry of each level is
   * read.
   */
  public String professionInfo(X509Certificate certificate)
  {
    // The extension value arrives wrapped in an OCTET STRING, so its octets are unwrapped before
    // the inner sequence is parsed.
    return Optional.ofNullable(certificate)
                   .map(cert -> cert.getExtensionValue(ADMISSION_OID))
                   .map(ASN1OctetString::getInstance)
                   .map(ASN1OctetString::getOctets)
                   .map(ASN1Sequence::getInstance)
                   .map(AdmissionSyntax::getInstance)
                   .map(AdmissionSyntax::getContentsOfAdmissions)
                   .filter(admissions -> admissions.length > 0)
                   .map(admissions -> admissions[0])
                   .map(Admissions::getProfessionInfos)
                   .filter(professionInfos -> professionInfos.length > 0)
                   .map(professionInfos -> professionInfos[0])
                   .map(ProfessionInfo::getProfessionItems)
                   .filter(directoryStrings -> directoryStrings.length > 0)
                   .map(directoryStrings -> directoryStrings[0])
                   .map(DirectoryString::getString)
                   .orElse(null);

  }
}

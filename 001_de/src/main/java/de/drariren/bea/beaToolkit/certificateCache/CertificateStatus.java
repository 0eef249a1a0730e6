package de.drariren.bea.beaToolkit.certificateCache;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * This class provides methods to check the status of certificates. Currently it checks if a
 * certificate contains a QC compliance statement and was issued by a German issuer.
 */
public class CertificateStatus
{

  private static final Logger LOG = LogManager.getLogger(CertificateStatus.class);

  static CertificateStatus instance;

  /**
   * Get Instance of CertificateStatus.
   * 
   * @return The instance of this class.
   */
  public static CertificateStatus getInstance()
  {
    if (instance == null)
    {
      instance = new CertificateStatus();
    }
    return instance;
  }

  /**
   * Is the given certificate qualified as a German QeS.
   * The certificate has to be a qualified one with a
   * qc statement and has to be issued by a German provider
   * to be listed as a German QeS.
   * 
   * @param certificate
   *          The given certificate
   * @return True if QeS
   */
  public boolean isQcCompliant(X509Certificate certificate)
  {
    try
    {
      // The QC statement is checked before the issuer, and both must hold. A malformed extension
      // raises an IOException, which counts as not compliant.
      if (!hasQcStatement(certificate))
        return false;
      LOG.info("Certificate check: QC Statements could be found in the certificate to check -> qualified");
      if (!hasGermanIssuer(certificate))
        return false;
      LOG.info("Certificate check: German issuer of the certificate to check -> QeS (DE)");
    }
    catch (IOException e)
    {
      LOG.error(e.getMessage(), e);
      return false;
    }
    return true;
  }

  /**
   * Checks if the given certificate is from a German issuer.
   * 
   * @param certificate
   *          The given certificate
   * @return True if the certificate is from a German issuer
   */
  private boolean hasGermanIssuer(X509Certificate certificate)
  {
    X500Principal issuer = certificate.getIssuerX500Principal();
    // getName returns the RFC 2253 form of the issuer, which BouncyCastle parses back into RDNs.
    X500Name x500Name = new X500Name(issuer.getName());
    RDN[] rdns = x500Name.getRDNs(BCStyle.C);
    // Only the first attribute of each country RDN is compared. An issuer without a country
    // attribute gives an empty array, and so false.
    return Arrays.stream(rdns).anyMatch(rdn -> "DE".equals(IETFUtils.valueToString(rdn.getFirst().getValue())));
  }

  /**
   * Checks if the given certificate is qualified
   * 
   * @param cert
   *          The given certificate
   * @return True if qualified
   * @throws IOException
   *           Will be raised, if there was an error accessing the
   *           certificate
   */
  private boolean hasQcStatement(X509Certificate cert) throws IOException
  {
    String qcStatementsOid = "1.3.6.1.5.5.7.1.3"; // Identifies the x509
                                                  // extension in the
                                                  // certificate that contains
                                                  // the qc-statements.
    ASN1ObjectIdentifier qcComplianceOid = new ASN1ObjectIdentifier("0.4.0.1862.1.1"); // QC compliance statement
    byte[] extValue = cert.getExtensionValue(qcStatementsOid);
    if (extValue != null)
    {
      // getExtensionValue returns the extension wrapped in a DER OCTET STRING. Its octets hold the
      // encoded sequence of QC statements.
      ASN1OctetString oct = ASN1OctetString.getInstance(extValue);
      ASN1Primitive derObj = ASN1Primitive.fromByteArray(oct.getOctets());
      ASN1Sequence seq = ASN1Sequence.getInstance(derObj);
      Enumeration<?> e = seq.getObjects();
      while (e.hasMoreElements())
      {
        // Each element must parse as a QCStatement. The first one with the compliance identifier
        // ends the search.
        QCStatement qcStatement = QCStatement.getInstance(e.nextElement());
        ASN1ObjectIdentifier stmtId = qcStatement.getStatementId();
        if (stmtId.equals(qcComplianceOid))
        {
          return true;
        }
      }
    }
    return false;
  }
}

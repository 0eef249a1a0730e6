/*
 * Maps a signature algorithm identifier's OID to a JCA algorithm name through a lookup service.
 */
package de.drariren.bea.asn1;

import de.dalrefen.algorithm_identifier.AlgorithmService;
import de.dalrefen.algorithm_identifier.SignatureAlgorithm;

import java.util.List;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SigAlgUtilty
{


  public static String toJcaName(AlgorithmIdentifier signatureAlgorithmIdentifier)
  {
    String oid = signatureAlgorithmIdentifier.getAlgorithm().getId();
    List<SignatureAlgorithm> signatureAlgorithms = AlgorithmService.getSignatureForOID(oid);
    if (signatureAlgorithms.isEmpty())
    {
      return null;
    }

    // When one OID has several matches, the first listed wins, and null signals that there was no
    // match.
    return signatureAlgorithms.get(0).getJCAName();
  }
}

/*
 * Translates a signature AlgorithmIdentifier into a JCA algorithm name by looking up its OID in
 * AlgorithmService, returning the first match or null when no algorithm is found.
 */
package de.drariren.bea.asn1;

import de.dalrefen.algorithm_identifier.AlgorithmService;
import de.dalrefen.algorithm_identifier.SignatureAlgorithm;

import java.util.List;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SigAlgUtilty
{
	private SigAlgUtilty()
	{
	}

	public static String toJcaName(AlgorithmIdentifier signatureAlgorithmIdentifier)
	{
		String oid = signatureAlgorithmIdentifier.getAlgorithm().getId();
		List<SignatureAlgorithm> signatureAlgorithms = AlgorithmService.getSignatureForOID(oid);
		if (signatureAlgorithms.isEmpty())
		{
			return null;
		}
		return signatureAlgorithms.get(0).getJCAName();
	}
}

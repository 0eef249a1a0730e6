// Stand-in for the algorithm identifier service (outside library, not served): maps a signature OID to its JCA name with BouncyCastle's DefaultSignatureNameFinder.
package de.dalrefen.algorithm_identifier;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.operator.DefaultSignatureNameFinder;

public class AlgorithmService
{
    private AlgorithmService()
    {
    }

    /** The signature algorithm known for the OID as a one-element list, empty when unknown. */
    public static List<SignatureAlgorithm> getSignatureForOID(String oid)
    {
        List<SignatureAlgorithm> result = new ArrayList<>();
        ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid);
        DefaultSignatureNameFinder finder = new DefaultSignatureNameFinder();
        if (finder.hasAlgorithmName(id))
        {
            result.add(new SignatureAlgorithm(finder.getAlgorithmName(id)));
        }
        return result;
    }
}

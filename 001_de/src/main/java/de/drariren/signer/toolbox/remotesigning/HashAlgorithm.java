/*
 * Maps each supported SHA-2 digest to its NIST object identifier and builds the matching X.509
 * AlgorithmIdentifier.
 */
package de.drariren.signer.toolbox.remotesigning;

import lombok.AllArgsConstructor;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

@AllArgsConstructor
public enum HashAlgorithm {
    SHA256(NISTObjectIdentifiers.id_sha256),
    SHA384(NISTObjectIdentifiers.id_sha384),
    SHA512(NISTObjectIdentifiers.id_sha512);

    final ASN1ObjectIdentifier oid;

    public AlgorithmIdentifier toAlgorithmIdentifier() {
        // The parameters are an explicit ASN.1 NULL rather than left absent.
        return new AlgorithmIdentifier(oid, DERNull.INSTANCE);
    }
}

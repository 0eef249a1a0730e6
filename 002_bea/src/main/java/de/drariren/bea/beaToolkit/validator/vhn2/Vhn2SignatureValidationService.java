package de.drariren.bea.beaToolkit.validator.vhn2;

import java.security.cert.X509Certificate;

/**
 * Interface for the validation of vhn.secvelope files.
 */
public interface Vhn2SignatureValidationService {
    Vhn2CertificateIssuer getCertificateIssuer(X509Certificate originatorSignatureCertificate);

    boolean checkIfSignatureIsDetached(byte[] cms);
}

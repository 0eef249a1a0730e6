package de.drariren.bea.beaToolkit.validator.vhn2;

import de.dalrefen.vii.common.Signal;
import de.brak.bea.osci.vhn2.service.impl.IntegrityResult;

/**
 * Interface to generate a custom block for result in HTML format.
 */
public interface CustomBlockGenerator {

    /**
     * Generates a custom block for result in HTML format based on underlying Pruefprotokoll design of the result structure.
     * @param issueCertificateIssuer - Identifier of the issuer of certificate.
     * @param isVhnSchemaValid - Flag, if vhn xml is schema compliant.
     * @param isSecureTransmission - Flag, if secure transmission was requested.
     * @param signal - Signal indicating overall validation status.
     * @param integrityResult - Result for the integrity validation, based on hash values stored in vhn xml.
     * @return the text of block.
     */
    String getCustomBlock(Vhn2CertificateIssuer issueCertificateIssuer, boolean isVhnSchemaValid, boolean isSecureTransmission,
            Signal signal, IntegrityResult integrityResult);

    /**
     * Generates a custom block for result in HTML format, in case that signature of the vhn is invalid.
     * Based on underlying Pruefprotokoll design of the result structure.
     * @return the text of block.
     */
    String getCustomBlockForInvalidSignature();

    /**
     * Generates a custom block for result in HTML format, in case that signature of the vhn could not be checked, because signature file contains signed data.
     * Based on underlying Pruefprotokoll design of the result structure.
     * @return the text of block.
     */
    String getCustomBlockForInlineSignature();

    /**
     * Generates a custom block for result in HTML format, in case that the vhn file is not schema-compliant.
     * Based on underlying Pruefprotokoll design of the result structure.
     * @return the text of block.
     */
    String getCustomBlockForInvalidVhnFile();
}

package de.drariren.bea.beaToolkit.validator.vhn2;

import de.dalrefen.vii.common.Signal;
import de.brak.bea.osci.vhn2.service.impl.IntegrityResult;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation to generate a custom block for result in HTML format.
 */
public class CustomBlockGeneratorImpl implements CustomBlockGenerator {

    private static final Logger LOG = LogManager.getLogger(CustomBlockGeneratorImpl.class);

    private static final String VHN2_CUSTOM_BLOCK =
            "<div class=\"structureentry\"><div class=\"structuretitle\">Informationen zum &Uuml;bermittlungsweg</div>"
                    + "<div class=\"structureentry_details\"><table cellspacing=\"1\" cellpadding=\"0\" summary=\"\">"
                    + "\t<tr><td valign=\"top\"><div class=\"structure_right\">VHN_VALIDATION</td></tr>"
                    + "<tr><td valign=\"top\"><div class=\"structure_right\">INTEGRITY_VALIDATION</td></tr></table></div></div>";
    private static final String SECURE = "secure";
    private static final String NOT_SECURE = "not_secure";
    private static final String HTML_LINE_SEPARATOR = "<br>";

    private static final String RESOURCE_BUNDLE_NAME = "de.drariren.bea.beaToolkit.validator.vhn2.Vhn2CustomResultBlock";

    private static final String MSG_INVALID_SIGNATURE = "unknown.none.not_secure";
    private static final String MSG_INLINE_SIGNATURE = "unknown.none.not_secure";
    private static final String MSG_INVALID_VHN_FILE = "unknown.none.not_secure";

    private static final String EMPTY_STRING = "";


    private static final ResourceBundle res = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

    /**
     * Generates a custom block for result in HTML format based on underlying Pruefprotokoll design of the result structure.
     *
     * @param issueCertificateIssuer - Identifier of the issuer of certificate.
     * @param isVhnSchemaValid       - Flag, if vhn xml is schema compliant.
     * @param isSecureTransmission   - Flag, if secure transmission was requested.
     * @param signal                 - Signal indicating overall validation status.
     * @param integrityResult        - Result for the integrity validation, based on hash values stored in vhn xml.
     * @return the text of block.
     */
    @Override
    public String getCustomBlock(Vhn2CertificateIssuer issueCertificateIssuer, boolean isVhnSchemaValid, boolean isSecureTransmission,
            Signal signal, IntegrityResult integrityResult) {
        String vhnValidation;
        StringBuilder sb = new StringBuilder();

        if (isVhnSchemaValid) {
            sb.append(issueCertificateIssuer.getIssuer());
        } else {
            sb.append(Vhn2CertificateIssuer.UNKNOWN.getIssuer());
        }
        sb.append(".");
        sb.append(signal.light);
        sb.append(".");

        if (isSecureTransmission) {
            sb.append(SECURE);
        } else {
            sb.append(NOT_SECURE);
        }
        vhnValidation = sb.toString();
        String integrityValidation = getIntegrityNote(integrityResult);

        return getHtml(vhnValidation, integrityValidation);
    }

    /**
     * Generates a custom block for result in HTML format, in case that signature of the vhn is invalid.
     * Based on underlying Pruefprotokoll design of the result structure.
     *
     * @return the text of block.
     */
    @Override
    public String getCustomBlockForInvalidSignature() {
        return getHtml(MSG_INVALID_SIGNATURE, EMPTY_STRING);
    }

    /**
     * Generates a custom block for result in HTML format, in case that signature of the vhn could not be checked, because signature file contains signed
     * data.
     * Based on underlying Pruefprotokoll design of the result structure.
     *
     * @return the text of block.
     */
    @Override
    public String getCustomBlockForInlineSignature() {
        return getHtml(MSG_INLINE_SIGNATURE, EMPTY_STRING);
    }

    /**
     * Generates a custom block for result in HTML format, in case that the vhn file is not schema-compliant.
     * Based on underlying Pruefprotokoll design of the result structure.
     *
     * @return the text of block.
     */
    @Override
    public String getCustomBlockForInvalidVhnFile() {
        return getHtml(MSG_INVALID_VHN_FILE, EMPTY_STRING);
    }

    private String getHtml(String key, String integrityValidation) {

        try {
            return VHN2_CUSTOM_BLOCK.replace("VHN_VALIDATION", res.getString(key))
                                    .replace("INTEGRITY_VALIDATION", integrityValidation);
        } catch (MissingResourceException e) {
            LOG.info("No specified result for VHN2 custom block. No information will be shown for " + key);
            return EMPTY_STRING;
        }
    }

    private String getIntegrityNote(IntegrityResult integrityResult) {
        String note = "";

        if (null == integrityResult) {
            return note;
        }

        StringBuilder sb = new StringBuilder();
        switch (integrityResult.getResult()) {
            case MISSING_ATTACHMENTS -> {
                sb.append(res.getString("vhn.hash.missing.attachments"));
                for (String documentHash : integrityResult.getNotMatchedHashValues()) {
                    sb.append(" " + escapeHtml(documentHash));
                }
                note = sb.toString();
            }
            case MISSING_HASH_VALUES -> {
                sb.append(res.getString("vhn.hash.missing.values"));
                for (String attachmentName : integrityResult.getNotMatchedAttachments()) {
                    sb.append(" " + escapeHtml(attachmentName));
                }
                note = sb.toString();
            }
            case MISSING_ATTACHMENTS_AND_HASH_VALUES -> {
                sb.append(res.getString("vhn.hash.missing.attachments"));
                for (String documentHash : integrityResult.getNotMatchedHashValues()) {
                    sb.append(" " + escapeHtml(documentHash));
                }
                sb.append(HTML_LINE_SEPARATOR);
                sb.append(res.getString("vhn.hash.missing.values"));
                for (String attachmentName : integrityResult.getNotMatchedAttachments()) {
                    sb.append(" " + escapeHtml(attachmentName));
                }
                note = sb.toString();
            }
            default -> note = "";
        }

        return note;
    }

    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&' -> out.append("&amp;");
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '"' -> out.append("&quot;");
                case '\'' -> out.append("&#39;");
                default -> out.append(c);
            }
        }
        return out.toString();
    }
}

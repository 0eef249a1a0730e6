/*
 * Pairs a key alias with a human-readable label, which is built once in the constructor from an
 * X.509 certificate. The label joins these fields: subject common name, validity range, optional
 * profession info, serial number and issuer common name. The date pattern, separator and validity
 * wording all come from the resource bundle named after SignRemoteDialog.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.ui.dialog.SignRemoteDialog;
import de.drariren.signer.toolbox.AdmissionParser;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

/**
 * An alias used for display in the GUI of the user, therefore composed of the alias and the label
 */
public class RemoteKeyDisplayedAlias {

    /**
     * Loaded once per class; a missing key makes getString throw MissingResourceException at label
     * generation.
     */
    private static final ResourceBundle resources =
            ResourceBundle.getBundle(SignRemoteDialog.class.getName());

    private String alias;
    private String label;

    private final AdmissionParser admissionParser = new AdmissionParser();

    public RemoteKeyDisplayedAlias(String pAlias, X509Certificate pCertificate)
            throws CertificateException, ParseException {
        alias = pAlias;
        // The label is computed only here, so later calls to setAlias do not change it.
        label = generateLabelForCertificate(pCertificate);
    }

    /**
     * Generiert eine Zeichenkette für die Komboboxeinträge des Dialogs Signaturzertifikat auswaehlen
     * 
     * @param certificate Zertifikat
     * @return delimitierte Zeichenkette Inhaber - Gueltigkeit - Berufsangabe (falls vorhanden) - Seriennummer - Aussteller
     */
    private String generateLabelForCertificate(X509Certificate certificate)
            throws CertificateEncodingException, ParseException {
        // If this yields null, the builder stays empty and the label is an empty string.
        Certificate viciCertificate = Certificate.forX509(certificate);
        StringBuilder builder = new StringBuilder();

        if (viciCertificate != null) {
            String subjectName = viciCertificate.getSubjectCommonName();
            SimpleDateFormat formatter = new SimpleDateFormat(resources.getString("entry.label.dateFormat"));
            String fromDate = formatter.format(viciCertificate.getNotBefore());
            String toDate = formatter.format(viciCertificate.getNotAfter());
            String issuerName = viciCertificate.getIssuerCommonName();
            String professionInfo = admissionParser.professionInfo(certificate);
            // Concatenating with an empty string renders the serial value through its string form.
            String serialNumber =
                    viciCertificate.getSerialNumber().getValue() + "";

            String sep = resources.getString("entry.label.separator");
            String validString = resources.getString("entry.label.validFrom");
            String toString = resources.getString("entry.label.validTo");

            // With separator " - ", the result reads "Subject - <validFrom>A<validTo>B - ". There
            // is no separator between the validity labels and the dates, so the bundle strings
            // must carry their own spacing.
            builder.append(subjectName).append(sep)
                    .append(validString)
                    .append(fromDate)
                    .append(toString)
                    .append(toDate)
                    .append(sep);

            // Skipping both the value and its separator avoids an empty field between the validity
            // range and the serial number.
            if (professionInfo != null) {
                builder.append(professionInfo).append(sep);
            }

            builder.append(serialNumber)
                    .append(sep)
                    .append(issuerName);
        }

        return builder.toString();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Replaces the generated label without touching the alias.
     */
    public void setLabel(String label) {
        this.label = label;
    }

}

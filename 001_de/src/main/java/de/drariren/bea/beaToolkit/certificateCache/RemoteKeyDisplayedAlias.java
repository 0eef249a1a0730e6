/*
 * Holds an alias and a one-line display label for a remote signing certificate. The constructor
 * builds the label once. It parses the certificate into the Certificate wrapper and formats its
 * validity dates and fixed texts from the resource bundle named after SignRemoteDialog. It adds
 * profession information, and a serial number taken from the subject name when there is one.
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
import java.util.Optional;
import java.util.ResourceBundle;

import lombok.Getter;
import lombok.Setter;

public class RemoteKeyDisplayedAlias {

    /**
     * Loaded once per class, and a missing bundle or key makes getBundle or getString throw
     * MissingResourceException.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle(SignRemoteDialog.class.getName());

    @Setter
    @Getter
    private String alias;

    @Setter
    @Getter
    private String label;

    private final AdmissionParser admissionParser = new AdmissionParser();

    public RemoteKeyDisplayedAlias(String alias, X509Certificate certificate) throws CertificateException {
        this.alias = alias;

        label = generateLabelForCertificate(certificate);
    }

    private String generateLabelForCertificate(X509Certificate certificate) throws CertificateEncodingException {
        Certificate viciCertificate;
        try {
            viciCertificate = Certificate.forX509(certificate);
        } catch (ParseException e) {
            // A parse failure becomes an unchecked exception, so the constructor declares only
            // CertificateException.
            throw new RuntimeException(e);
        }
        StringBuilder builder = new StringBuilder();
        if (viciCertificate != null) {

            var subjectName = viciCertificate.getSubjectCommonName();
            var formatter = new SimpleDateFormat(resources.getString("entry.label.dateFormat"));
            var fromDate = formatter.format(viciCertificate.getNotBefore());
            var toDate = formatter.format(viciCertificate.getNotAfter());
            var issuerName = viciCertificate.getIssuerCommonName();
            var professionInfo = admissionParser.professionInfo(certificate);
            // The subject's SERIALNUMBER attribute comes first, and the wrapper's serial value is
            // used only when that attribute is absent.
            var serialNumber = extractSerialNumber(certificate).orElse("" + viciCertificate.getSerialNumber().getValue());


            String separator = resources.getString("entry.label.separator");
            String validFromString = resources.getString("entry.label.validFrom");
            String validToString = resources.getString("entry.label.validTo");
            // Label order: subject, separator, valid-from text and date, valid-to text and date,
            // separator, optional profession info and separator, serial number, separator, issuer.
            // Bundle texts go in unchanged, so any spacing must be part of the bundle values.
            builder.append(subjectName)
                    .append(separator)
                    .append(validFromString)
                    .append(fromDate)
                    .append(validToString)
                    .append(toDate)
                    .append(separator);
            if(professionInfo != null){
                builder.append(professionInfo).append(separator);
            }
            builder.append(serialNumber)
                    .append(separator)
                    .append(issuerName);

        }
        return builder.toString();
    }

    /**
     * Example: the subject "CN=Test, SERIALNUMBER=123, C=DE" splits into three parts and returns
     * "123", while a subject without that attribute gives an empty Optional.
     */
    private Optional<String> extractSerialNumber(X509Certificate certificate) {
        String subjectDn = certificate.getSubjectX500Principal().toString();
        String[] parts = subjectDn.split(",");
        for (String part : parts) {
            // the DN string separates its parts with ", "
            String trimmed = part.trim();
            if (trimmed.startsWith("SERIALNUMBER=")) {
                return Optional.of(trimmed.split("=")[1]);
            }
        }
        return Optional.empty();
    }
}

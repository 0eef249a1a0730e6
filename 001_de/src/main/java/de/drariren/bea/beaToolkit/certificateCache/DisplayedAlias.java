/*
 * Builds a display record for one certificate, given either directly with its alias or read from
 * the certificate file of a soft-key cache entry. Both constructors take the same steps: a SHA-1
 * fingerprint, an expiry flag and a validity state measured against one shared current time, a
 * day.month.year expiry string, and then a label and subject common name from the parsed
 * Certificate wrapper. Fingerprint, alias, label, token type and cache entry are fixed once built,
 * and the other fields have setters.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import com.google.errorprone.annotations.Immutable;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;

@Slf4j
public class DisplayedAlias {

    /**
     * Hex SHA-1 fingerprint from getFingerprintGov, or null when hashing or encoding failed.
     */
    @Getter
    private final String fingerPrint;

    @Getter
    private final String alias;


    @Getter
    private final String label;

    @Getter
    private final String tokenTyp;

    @Getter
    @Nullable
    private final SoftKeyCacheEntry cacheEntry;

    @Getter
    @Setter
    private boolean disabled;

    @Getter
    @Setter
    private String tokenname;

    @Getter
    @Setter
    private boolean findOnServer = true;

    @Getter
    @Setter
    private boolean isExpired;

    @Getter
    @Setter
    private Validity validity;

    @Getter
    @Setter
    private String expirationDate;

    @Getter
    @Setter
    private String subjectCommonName;

    /**
     * Short codes stored in tokenTyp: HARDWARE gives "HW" and SOFTWARE gives "SW".
     */
    @Immutable
    @Getter
    @RequiredArgsConstructor
    public enum TokenTyp {
        HARDWARE("HW"),
        SOFTWARE("SW");

        private final @Nonnull String name;

    }

    @Immutable
    public enum Validity {
        EXPIRED,
        VALID,
        NOT_YET_VALID
    }


    /**
     * Record for a certificate with no cache entry, so cacheEntry stays null. A certificate whose
     * notAfter equals the current instant already counts as expired.
     */
    public DisplayedAlias(String alias, X509Certificate certificate, TokenTyp typ) throws KeyStoreException, CertificateException, ParseException {
        this.alias = alias;
        this.cacheEntry = null;
        this.tokenTyp = typ.getName();
        this.fingerPrint = getFingerprintGov(certificate);
        var date = new Date();
        this.isExpired = certificate.getNotAfter().compareTo(date) <= 0;
        this.validity = calcValidity(certificate, date);
        // Formats notAfter in the JVM default time zone as two-digit day, two-digit month and
        // four-digit year.
        SimpleDateFormat dt1 = new SimpleDateFormat("dd.MM.yyyy");
        this.expirationDate = dt1.format(certificate.getNotAfter());

        var viciCertificate = Certificate.forX509(certificate);
        label = generateLabel(viciCertificate);
        // If the wrapper is null, generateLabel has already returned an empty label, and the
        // common name is empty too.
        subjectCommonName = viciCertificate != null ? viciCertificate.getSubjectCommonName() : "";

    }

    /**
     * The certificate is loaded before any field is set, so an unreadable or unparsable file stops
     * construction with IOException or CertificateException.
     */
    public DisplayedAlias(SoftKeyCacheEntry cacheEntry, TokenTyp typ) throws CertificateException, IOException, ParseException, KeyStoreException {
        var certificate = loadCertificate(cacheEntry);
        alias = cacheEntry.getAlias();
        this.cacheEntry = cacheEntry;
        this.tokenTyp = typ.getName();
        this.fingerPrint = getFingerprintGov(certificate);
        var date = new Date();
        this.isExpired = certificate.getNotAfter().compareTo(date) < 1;
        this.validity = calcValidity(certificate, date);
        SimpleDateFormat dt1 = new SimpleDateFormat("dd.MM.yyyy");
        this.expirationDate = dt1.format(certificate.getNotAfter());
        var viciCertificate = Certificate.forX509(certificate);
        label = generateLabel(viciCertificate);
        subjectCommonName = viciCertificate != null ? viciCertificate.getSubjectCommonName() : "";

    }

    /**
     * Reads the whole file into memory and parses one certificate from it with the standard X.509
     * factory, whose results are X509Certificate objects.
     */
    private static X509Certificate loadCertificate(SoftKeyCacheEntry cacheEntry) throws IOException, CertificateException {
        final var certBytes = FileUtils.readFileToByteArray(cacheEntry.getCertificateFile());
        final var certBytesInputStream = new ByteArrayInputStream(certBytes);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
        return (X509Certificate) certificateFactory.generateCertificate(certBytesInputStream);
    }

    //Calculate Fingerprint GOV style
    public static String getFingerprintGov(X509Certificate certificate) {
        // Hashes the DER encoding with SHA-1, and toHexStringGov turns it into the prefixed form,
        // so the 20 digest bytes give a 41-character string.
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA1");
            return toHexStringGov(md.digest(certificate.getEncoded()));
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            log.error(e.toString(), e);
        }
        // Reached only after a logged failure, and callers then store a null fingerprint.
        return null;

    }

    private static String toHexStringGov(byte[] b) {
        int inputLength = b.length;

        if (inputLength > 0) {
            // prefix 'A' followed by two hex digits per byte
            int spaceNeeded = 2 * inputLength + 1;
            final StringBuffer sb = new StringBuffer(spaceNeeded);

            sb.append('A');
            for (int i = 0; i < inputLength; i++) {
                // Integer.toHexString drops leading zeros, so a byte below 0x10 gets a '0' first:
                // 0x0A gives "0a", not "a". Digits come out lowercase.
                if ((b[i] & 0xF0) == 0) {
                    sb.append('0');
                }
                // Masking with 0xFF maps negative bytes into 0..255, so the byte 0xF3 prints "f3"
                // rather than "fffffff3".
                sb.append(Integer.toHexString(b[i] & 0xFF));
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Joins subject common name, issuer common name and serial value with " - ", and a null
     * wrapper yields an empty label.
     */
    private String generateLabel(Certificate viciCertificate) throws CertificateEncodingException, ParseException {
        StringBuilder builder = new StringBuilder();
        if (viciCertificate != null) {

            var subjectName = viciCertificate.getSubjectCommonName();
            var issuerName = viciCertificate.getIssuerCommonName();
            var serialNumber = "" + viciCertificate.getSerialNumber().getValue();


            String sep = " - ";
            builder.append(subjectName).append(sep).append(issuerName).append(sep).append(serialNumber);
        }
        return builder.toString();
    }

    /**
     * Tests expiry first and not-yet-valid second, so NOT_YET_VALID wins when both hold. Example:
     * notBefore tomorrow gives NOT_YET_VALID, while notAfter equal to date with notBefore in the
     * past gives EXPIRED.
     */
    private Validity calcValidity(X509Certificate cert, Date date) {
        Validity result = Validity.VALID;
        if (cert.getNotAfter().compareTo(date) < 1) {
            result = Validity.EXPIRED;
        }
        if (cert.getNotBefore().compareTo(date) > 0) {
            result = Validity.NOT_YET_VALID;
        }
        return result;
    }
}

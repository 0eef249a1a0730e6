/*
 * Builds the display model for one signing certificate, taken either from a keystore alias or from
 * a softkey cache entry whose certificate is read from a file. Both constructors derive the same
 * fields from the certificate: a "subject - issuer - serial" label, a prefixed SHA-1 hex
 * fingerprint, the expiry flag, a Validity state and the formatted expiry date, all measured
 * against one captured current time. Callers set the token name and the disabled and
 * find-on-server flags later through setters.
 */
package de.drariren.bea.beaToolkit.certificateCache;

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

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DisplayedAlias {

	private static final Logger LOG = LogManager.getLogger(DisplayedAlias.class);

	public enum Validity{
		EXPIRED,
		VALID,
		NOT_YET_VALID,
		WRONG_KEY_USAGE;
	}

	/**
	 * The short code in name is what the constructors store as tokenTyp; for example, HARDWARE
	 * gives "HW".
	 */
	public enum TokenTyp {
		/**
		 * Hardware Token Typ
		 */
		HARDWARE("HW"),
		/**
		 * Softkey Token Typ
		 */
		SOFTWARE("SW");

		private String name;
		private TokenTyp(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return this.name;
		}
	}

	private boolean disabled;
	/**
	 * Comes from getFingerprintGov, so it is null if hashing or encoding failed.
	 */
	private final String fingerPrint;
	/** The alias string representation */
	private final String alias;
	/** The tokenname read from the card or null if the alias does not represent tokendata*/
	private String tokenname;
	/** The human readable label of the alias (subject, issuer and serial number of the certificate) */
	private final String label;
	/** The typ of the token */
	private final String tokenTyp;
	/** The corresponding cache entry for a softkey */
	private final SoftKeyCacheEntry cacheEntry;
	/** True if this alias card should be search on the server. */
	private boolean findOnServer;
	/** True if this alias is already expired. */
	private boolean isExpired = false;
	/** Validity state of the certificate. */
	private Validity validity;
	// Expiration date of certificate
	private String expirationDate;

	/**
	 * Used for aliases read from a keystore. cacheEntry stays null here, which HWTokenController
	 * relies on to treat the alias as a smart card.
	 */
	public DisplayedAlias(String alias, X509Certificate certificate, TokenTyp typ) throws KeyStoreException, CertificateException, ParseException
	{
		this.findOnServer =  true;
		this.alias = alias;
		this.cacheEntry = null;
		this.label = generateLabelForCertificate(certificate);
		this.tokenTyp = typ.getName();
		this.fingerPrint = DisplayedAlias.getFingerprintGov(certificate);
		// One timestamp feeds both isExpired and calcValidity, so the two cannot disagree at a
		// boundary.
		Date date = new Date();
		// A compareTo result below 1 means notAfter is at or before now, so a certificate expiring
		// exactly now already counts as expired.
		this.isExpired = certificate.getNotAfter().compareTo(date) < 1;

		validity = calcValidity(certificate,date);

		// Formatted in the default time zone as day.month.four-digit year.
		SimpleDateFormat dt1 = new SimpleDateFormat("dd.MM.yyyy");
		expirationDate = dt1.format(certificate.getNotAfter());

	}

	public DisplayedAlias(SoftKeyCacheEntry cacheEntry, TokenTyp typ) throws CertificateException, IOException, ParseException, KeyStoreException
	{
		// The certificate file is read fully into memory and parsed. An unreadable file throws
		// IOException and a malformed one throws CertificateException.
		X509Certificate generateCertificate = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(FileUtils.readFileToByteArray(cacheEntry.getCertificateFile())));
		this.findOnServer =  true;
		this.alias = cacheEntry.getAlias();
		this.cacheEntry = cacheEntry;
		this.label = generateLabelForCertificate(generateCertificate);
		this.tokenTyp = typ.getName();
		this.fingerPrint = DisplayedAlias.getFingerprintGov(generateCertificate);
		Date date = new Date();
		this.isExpired = generateCertificate.getNotAfter().compareTo(date) < 1;

		validity = calcValidity(generateCertificate,date);

		SimpleDateFormat dt1 = new SimpleDateFormat("dd.MM.yyyy");
		expirationDate = dt1.format(generateCertificate.getNotAfter());
	}


	/**
	 * Hashes the DER encoding with SHA-1 and renders it with toHexStringGov, so a 20-byte digest
	 * gives a 41-character string. Returns null when the algorithm or the encoding is unavailable.
	 */
	public static String getFingerprintGov(X509Certificate certificate) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			return toHexStringGov(md.digest(certificate.getEncoded()));

		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			LOG.error(e.toString(),e);
		}
		return null;
	}

	/**
	 * Every byte becomes exactly two lowercase hex digits after a leading 'A', which is why the
	 * capacity is 2n+1.
	 */
	private static String toHexStringGov(byte[] b) {
		int inputLength = b.length;
		if (inputLength > 0) {
			int spaceNeeded = 2 * inputLength + 1;
			StringBuffer sb = new StringBuffer(spaceNeeded);
			// prefix the hex string with a letter
			sb.append('A');
			for (int i = 0; i < inputLength; i++) {
				// Integer.toHexString drops the leading zero for values below 16, so it is added
				// here: byte 0x0A gives "0" then "a", and byte 0xFF gives "ff". Masking with 0xFF
				// stops negative bytes from expanding to eight digits.
				if ((b[i] & 0xF0) == 0) {
					sb.append('0');
				}

				sb.append(Integer.toHexString(b[i] & 0xFF));
			}
			return sb.toString();
		} else {
			// An empty array yields the empty string, with no prefix.
			return "";
		}

	}

	/**
	 * The result has the form "subject CN - issuer CN - serial"; if the parsed certificate is
	 * null, the label is empty.
	 */
	private String generateLabelForCertificate(X509Certificate certificate) throws CertificateEncodingException, ParseException
	{
		Certificate viciCertificate = Certificate.forX509(certificate);
		StringBuilder builder = new StringBuilder();

		if(viciCertificate != null)
		{
			String subjectName = viciCertificate.getSubjectCommonName();
			String issuerName = viciCertificate.getIssuerCommonName();
			String serialNumber = viciCertificate.getSerialNumber().getValue() + "";
			String sep = " - ";

			builder.append(subjectName).append(sep).append(issuerName).append(sep).append(serialNumber);
		}

		return builder.toString();
	}

	public String getAlias()
	{
		return this.alias;
	}

	public String getLabel()
	{
		return this.label;
	}

	public SoftKeyCacheEntry getCacheEntry()
	{
		return this.cacheEntry;
	}

	public String getTokenTyp()
	{
		return this.tokenTyp;
	}

	public boolean isFindOnServer()
	{
		return this.findOnServer;
	}

	public void setFindOnServer(boolean findOnServer)
	{
		this.findOnServer = findOnServer;
	}

	public String getFingerPrint() {
		return fingerPrint;
	}

	public String getTokenname() {
		return tokenname;
	}

	public void setTokenname(String tokenname) {
		this.tokenname = tokenname;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isExpired() {
		return isExpired;
	}

	/**
	 * Overwrites the value computed in the constructor; validity is not changed with it.
	 */
	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;

	}

	public Validity getValidity() {
		return validity;
	}

	/**
	 * NOT_YET_VALID is checked second, so it wins over EXPIRED when both hold.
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

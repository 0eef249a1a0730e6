/*
 * Creates RSA key pairs, certifies each with a self-signed certificate and writes them as key
 * entries into a password-protected PKCS#12 temp file, returning the file, password, alias,
 * signing key and certificate together. The public create gives one key for both signing and
 * decryption; createWithCryptoKey splits them into a signing key and a second "-crypt" entry.
 * asCard then points the process-wide "ocf." system properties at the file, so it must run before
 * anything reads them.
 */
package de.drariren.bea.testsupport;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A software token made for a test run: an RSA key with a self-signed certificate (C=DE, key usages for signing
 * and decryption, QC compliance statement) in a PKCS#12 file.
 */
public final class TestToken
{
	public final File file;
	public final char[] password;
	public final String alias;
	public final PrivateKey key;
	public final X509Certificate certificate;

	private TestToken(File file, char[] password, String alias, PrivateKey key, X509Certificate certificate)
	{
		this.file = file;
		this.password = password;
		this.alias = alias;
		this.key = key;
		this.certificate = certificate;
	}

	public static TestToken create(String commonName, String password) throws Exception
	{
		return create(commonName, password, KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment
				| KeyUsage.dataEncipherment, false);
	}

	/**
	 * A token as a signature card holds it: this key signs and logs in, a second key under the alias with "-crypt"
	 * appended decrypts.
	 */
	public static TestToken createWithCryptoKey(String commonName, String password) throws Exception
	{
		return create(commonName, password, KeyUsage.digitalSignature | KeyUsage.nonRepudiation, true);
	}

	/**
	 * All entries share the one password, both as key password and as store password.
	 */
	private static TestToken create(String commonName, String password, int keyUsage, boolean cryptoKey) throws Exception
	{
		KeyPair pair = newKeyPair();
		X509Certificate certificate = certify(commonName, pair, keyUsage);

		KeyStore store = KeyStore.getInstance("PKCS12");
		// A KeyStore must be loaded before use; loading from null makes it empty, and setKeyEntry
		// would otherwise throw KeyStoreException.
		store.load(null, null);
		// The alias comes from the common name, for example "Erika Mustermann" gives
		// "erika-mustermann".
		String alias = commonName.toLowerCase().replace(' ', '-');
		store.setKeyEntry(alias, pair.getPrivate(), password.toCharArray(), new X509Certificate[] { certificate });
		if (cryptoKey)
		{
			KeyPair crypt = newKeyPair();
			// The second key gets its own certificate with the same subject but only the
			// encipherment usages.
			store.setKeyEntry(alias + "-crypt", crypt.getPrivate(), password.toCharArray(),
					new X509Certificate[] { certify(commonName, crypt, KeyUsage.keyEncipherment | KeyUsage.dataEncipherment) });
		}
		File file = Files.createTempFile("token-", ".p12").toFile();
		// The file is removed only when the JVM exits, so it outlives the test that made it.
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			store.store(out, password.toCharArray());
		}
		// toCharArray returns a new array on each call, so the store and the returned token do not
		// share one.
		return new TestToken(file, password.toCharArray(), alias, pair.getPrivate(), certificate);
	}

	private static KeyPair newKeyPair() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static X509Certificate certify(String commonName, KeyPair pair, int keyUsage) throws Exception
	{
		X500Name name = new X500Name("CN=" + commonName + ", O=Kanzlei, C=DE");
		long now = System.currentTimeMillis();
		// The serial is the current time in milliseconds; validity runs from one day (86,400,000
		// ms) before now to 365 days after, and the L keeps 365 * 86,400,000 = 31,536,000,000 in
		// long arithmetic, beyond the int range.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
				new Date(now - 86_400_000L), new Date(now + 365 * 86_400_000L), name, pair.getPublic());
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		builder.addExtension(Extension.qCStatements, false, new DERSequence(new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance)));
		return new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
	}

	/** Lets the smartcard stand-in ("OCF" provider, card listener) hold this token as its card. */
	public TestToken asCard()
	{
		// These properties are JVM-wide, so a later asCard call on another token replaces this
		// one.
		System.setProperty("ocf.keystore", file.getAbsolutePath());
		System.setProperty("ocf.keystore.password", new String(password));
		return this;
	}
}

/*
 * Keeps a per-user cache of soft-token certificates and private keys in the .beaCache folder under
 * the user's home directory. Each entry is three files sharing a name prefix: a DER .crt
 * certificate, a PIN-protected PKCS12 .p12 keystore, and a .properties file holding ALIAS and
 * SOURCE (the prefix). The constructor rebuilds the in-memory SoftKeyCache from those properties
 * files. addWorkerToCache asks for a new PIN and writes one such triple per private-key alias of a
 * worker's keystore, while removeAlias deletes an entry once its PIN opens the cached keystore.
 * initializeSoftKeyWorker reopens a cached entry as a SoftkeyWorker, either with its certificate
 * only or with its keystore unlocked by a PIN dialog. The entries list of softKeyCache is the
 * shared state these methods read and change.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.commons.base64.Base64;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.crypto.worker.SoftkeyWorker;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.PINDilaogContext;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.WarningKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import javafx.scene.control.Alert;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateCache
{

	private static final Logger LOG = LogManager.getLogger(CertificateCache.class);

	private File		cacheDir;
	/**
	 * In-memory list of cached entries. checkCertificateDirectory replaces it with a fresh
	 * instance, and the other methods add to or remove from its entries list.
	 */
	private SoftKeyCache		softKeyCache;		// Zertifikate und Schlüssel der
															// Softtoken im Zertifikatsspeicher
															// vorhanden sind.


	public CertificateCache() throws IOException, GeneralSecurityException
	{
		// checkCertificateDirectory creates only this last folder level (mkdir, not mkdirs), so
		// the home directory must already exist.
		cacheDir = new File(System.getProperty("user.home") + File.separator + ".beaCache");	//$NON-NLS-1$
		softKeyCache = new SoftKeyCache();
		checkCertificateDirectory();

	}


	/**
	 * liest die gespeicherten Softtoken aus und trägt sie in die Softtoken-Cache Tabelle ein
	 */
	private void checkCertificateDirectory()
	throws IOException, GeneralSecurityException
	{
		if (!cacheDir.exists())
		{
			cacheDir.mkdir();
		}
		// listFiles returns null when the folder can't be listed, for example if mkdir failed; the
		// null check below then leaves the cache empty.
		File[] propFiles = cacheDir.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				if (name.endsWith(".properties"))
				{
					return true;
				}
				return false;
			}
		});

		// Starting from a new SoftKeyCache means repeated calls rebuild the list instead of adding
		// duplicates.
		softKeyCache = new SoftKeyCache();
		CertificateFactory cf = CertificateFactory.getInstance("X509");	//$NON-NLS-1$
		if (propFiles != null)
		{
			for (int i = 0; i < propFiles.length; i++)
			{
				File propFile = propFiles[i];
				Properties props = new Properties();
				FileInputStream fis = new FileInputStream(propFile);
				props.load(fis);
				fis.close();
				// SOURCE holds the shared path prefix; the keystore and certificate are found by
				// appending .p12 and .crt to it.
				File p12File = new File(props.getProperty("SOURCE") + ".p12");	//$NON-NLS-1$
				// A properties file whose keystore, certificate or ALIAS is missing is deleted
				// instead of loaded, so the broken triple is not seen again on the next start; any
				// remaining .crt or .p12 file is left in place.
				if (!p12File.exists())
				{
					LOG.warn("invalid p12-file in file: " + propFile.getName());	//$NON-NLS-1$
					if (!propFile.delete())
					{
						LOG.warn("could not delete file: " + propFile);	//$NON-NLS-1$
					}
				}
				else
				{
					File crtFile = new File(props.getProperty("SOURCE") + ".crt");	//$NON-NLS-1$
					if (!crtFile.exists())
					{
						LOG.warn("invalid crt-file in file: " + propFile.getName());	//$NON-NLS-1$
						if (!propFile.delete())
						{
							LOG.warn("could not delete file: " + propFile);	//$NON-NLS-1$
						}
					}
					else
					{
						String alias = props.getProperty("ALIAS", null);	//$NON-NLS-1$
						if (alias == null)
						{
							LOG.warn("invalid alias in file: " + propFile.getName());	//$NON-NLS-1$
							if (!propFile.delete())
							{
								LOG.warn("could not delete file: " + propFile);	//$NON-NLS-1$
							}
						}
						else
						{
							SoftKeyCacheEntry skce = new SoftKeyCacheEntry();
							skce.setAlias(alias);
							fis = new FileInputStream(crtFile);
							// The certificate is parsed from the .crt file on each start; a file
							// that is not a valid certificate makes generateCertificate throw a
							// CertificateException, which ends the constructor.
							skce.setCertificate((X509Certificate)cf.generateCertificate(fis));
							fis.close();
							skce.setCertificateFile(crtFile);
							skce.setKeystoreFile(p12File);
							skce.setPropertiesFile(propFile);
							softKeyCache.getEntries().add(skce);
						}

					}

				}
			}
		}

		// A leftover stores entry in the cache folder is removed; File.delete fails on a non-empty
		// folder, and in that case deletion is only requested for JVM exit.
		File stores = new File(cacheDir, "stores");	//$NON-NLS-1$
		if (stores.exists())
		{
			if (!stores.delete())
			{
				stores.deleteOnExit();
			}
		}
	}





	/**
	 * Moves entries from an AES-encrypted JSON cache file into the properties-based layout,
	 * skipping certificates that are already cached.
	 */
	private void importLegacyCache(File workerCache) throws IOException, GeneralSecurityException
	{

		byte[] encryptedCache = FileUtils.readFileToByteArray(workerCache);
		byte[] bytes;
		String decodeSecret;

		decodeSecret = new String(Base64.toBinary("RGFzIGJlQSBtf4JpDRiffQSzmS5LJClxi9HlaOEgMUZdFAYjAu1jtBIiJJ3nOiEZSUiyue9aghKvZVUqNbAfyEEvGX80SNs0RIc7orB0zSmre3ehtOVwITVfLKMiyJ7hFVCkPI9lvNGZg5nhMCunvpZ8dtIjb1HbsfXdt1q8UVTlpVDqIP6zxITxBXRbDhYdbVi8AIYeETh6fp2eeRLhoINzl40axE1mrymapxJeUj=="));	//$NON-NLS-1$
		// The AES key bytes come from characters 20 to 35 of the decoded embedded text, converted
		// with the platform default charset.
		bytes = decodeSecret.substring(20, 36).getBytes();

		AESHandler aesHandler = new AESHandler(bytes);
		byte[] decryptedContent = aesHandler.decrypt(null, encryptedCache, null, "http://www.w3.org/2001/04/xmlenc#aes256-cbc");	//$NON-NLS-1$

		// The decrypted bytes are JSON that the shared Jackson mapper turns into a SoftKeyCache,
		// whose entries point at the old certificate and keystore files.
		SoftKeyCache oldSoftKeyCache = BeaToolkitContext.getInstance().getJackson().readValue(new String(decryptedContent),
				SoftKeyCache.class);

		CertificateFactory cf = CertificateFactory.getInstance("X.509");	//$NON-NLS-1$
		for (SoftKeyCacheEntry cacheEntry : oldSoftKeyCache.getEntries())
		{
			FileInputStream fis = new FileInputStream(cacheEntry.getCertificateFile());
			X509Certificate oldCert = (X509Certificate)cf.generateCertificate(fis);
			fis.close();

			boolean found = false;
			for (SoftKeyCacheEntry newEntry : softKeyCache.getEntries())
			{
				// A certificate already known from the properties files makes the legacy copy
				// redundant, so its .crt and .p12 files are deleted and nothing is added.
				if (newEntry.getCertificate().equals(oldCert))
				{
					if (!cacheEntry.getCertificateFile().delete())
					{
						cacheEntry.getCertificateFile().deleteOnExit();
					}
					if (!cacheEntry.getKeystoreFile().delete())
					{
						cacheEntry.getKeystoreFile().deleteOnExit();
					}
					found = true;
					break;
				}
			}
			if (!found)
			{
				String fileNamePrefix = cacheEntry.getKeystoreFile().getAbsolutePath();
				// The prefix is the keystore path up to its last .p12; a path without .p12 makes
				// lastIndexOf return -1 and substring throw.
				fileNamePrefix = fileNamePrefix.substring(0, fileNamePrefix.lastIndexOf(".p12"));	//$NON-NLS-1$
				File propFile = new File(fileNamePrefix + ".properties");	//$NON-NLS-1$
				FileOutputStream propStream = new FileOutputStream(propFile);
				Properties props = new Properties();
				props.put("ALIAS", cacheEntry.getAlias());	//$NON-NLS-1$
				props.put("SOURCE", fileNamePrefix);	//$NON-NLS-1$
				props.store(propStream, "NO COMMENT");	//$NON-NLS-1$
				propStream.close();
				SoftKeyCacheEntry skce = new SoftKeyCacheEntry();
				skce.setAlias(cacheEntry.getAlias());
				skce.setCertificate(oldCert);
				File certFile = new File(fileNamePrefix + ".crt");	//$NON-NLS-1$
				try (FileOutputStream fos = new FileOutputStream(certFile))
				{
					// The certificate is written in DER form under the same prefix as the
					// keystore, so the new triple can be found through SOURCE on the next start.
					fos.write(skce.getCertificate().getEncoded());
				}
				if (!cacheEntry.getCertificateFile().delete())
				{
					cacheEntry.getCertificateFile().deleteOnExit();
				}
				skce.setCertificateFile(certFile);
				skce.setKeystoreFile(cacheEntry.getKeystoreFile());
				skce.setPropertiesFile(propFile);
				softKeyCache.getEntries().add(skce);

			}

		}

	}

	
	

	/**
	 * Shows the PIN dialog for the given context and returns the entered PIN, or null when the
	 * user does not confirm; invalid input shows the dialog again by recursion.
	 */
	private char[] getNewPin(PINDilaogContext callContext, CertificateWrapper...certificateWrapper)
	{
		char[] pin;
		DialogResult dlgResult;
		// Any result other than CMD_OK, or a null result on OK, counts as cancellation and
		// returns null.
		do
		{
			pin = null;
			dlgResult = DialogFactory.getInstance().showPinDialog(callContext, certificateWrapper);
			if (dlgResult.getReason() != DialogResult.Reason.CMD_OK)
			{
				return null;
			}
		}
		while (dlgResult.getReason() != DialogResult.Reason.CMD_OK);
		if (dlgResult.getResult() == null)
		{
			return null;
		}
		pin = ((String)dlgResult.getResult()).toCharArray();
		// For saving a soft token the PIN must contain a non-whitespace character, so three spaces
		// are rejected; other contexts reject only an empty PIN, so three spaces pass there.
		if (callContext == PINDilaogContext.SAVE_SOFT_TOKEN)
		{
			if (StringUtils.isBlank(new String(pin)))
			{
				return getNewPin(callContext, certificateWrapper);
			}
		}
		// Jetzt auf die Gültigkeit des PINs
		else if (ArrayUtils.isEmpty(pin))
		{
			return getNewPin(callContext, certificateWrapper);
		}
		return pin;
	}

	
	
	/**
	 * Fügt die Zertifikate und Schlüssel des Softtokens dem Zertifikatsspeicher hinzu, sofern sie
	 * dort noch nicht vorhanden sind.
	 *
	 * @param worker
	 */
	public void addWorkerToCache(SoftkeyWorker worker)
	throws UnrecoverableKeyException, NoSuchAlgorithmException
	{
		try
		{
			// If any certificate of the worker's keystore is already cached, the whole import is
			// refused, even when other aliases would be new.
			if (keystoreExistsInCache(worker.getKeyStore()))
			{
				// den Fall für den Keystore schon fertig bearbeitet
				DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.CERTIFICATE_CACHE_ALERT_TOKEN_EXISTS_MSG, Alert.AlertType.ERROR);
			}
			else
			{

				KeyStore keyStore = worker.getKeyStore();
				// Only the first alias's certificate is shown in the PIN dialog. A keystore with
				// no aliases makes nextElement throw NoSuchElementException, which is not among
				// the caught types.
				X509Certificate certificate = (X509Certificate)keyStore.getCertificate((String)keyStore.aliases().nextElement());
				CertificateWrapper certificateWrapper = new CertificateWrapper(Certificate.forX509(certificate), CertificateWrapper.UsageType.BOTH_USAGE);
				char[] newPIN = getNewPin(PINDilaogContext.SAVE_SOFT_TOKEN, certificateWrapper);
				if (newPIN != null)
				{
					// The worker's own password opens the keys, and the new PIN protects the
					// copies written to the cache.
					extractAllCertificates(keyStore, worker.getPassword(), newPIN);
				}
				else
				{
					LOG.info("Cancelled by user");
				}
			}
		}
		catch (KeyStoreException | CertificateException | IOException | ParseException e)
		{
			LOG.error("", e);
		}

	}





	/**
	 * prüft, ob der betreffende Keystore bereits im Zertifikatspeicher vorhanden ist
	 *
	 * @param keyStore
	 * @return true, wenn ein Zertifikat des Keystores bereits im Zertifikatspeicher vorhanden ist
	 */
	private boolean keystoreExistsInCache(KeyStore keyStore)
	{
		try
		{
			// Compares each alias's certificate with each cached certificate by equals; an alias
			// without a certificate yields null, which never matches. A KeyStoreException is
			// logged and treated as not cached.
			ArrayList<String> storeAlias = Collections.list(keyStore.aliases());
			for (String alias : storeAlias)
			{
				X509Certificate certificate = (X509Certificate)keyStore.getCertificate(alias);
				for (SoftKeyCacheEntry cacheEntry : softKeyCache.getEntries())
				{
					if (cacheEntry.getCertificate().equals(certificate))
					{
						return true;
					}
				}
			}
			return false;
		}
		catch (KeyStoreException e)
		{
			LOG.error(e.toString(), e);
			return false;
		}
	}

	private void extractAllCertificates(KeyStore keyStore, char[] keystorePassword, char[] newPIN)
	throws KeyStoreException, CertificateEncodingException, CertificateException, IOException, UnrecoverableKeyException,
	NoSuchAlgorithmException
	{
		ArrayList<String> storeAlias = Collections.list(keyStore.aliases());
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		for (String alias : storeAlias)
		{
			X509Certificate certificate = (X509Certificate)keyStore.getCertificate(alias);
			Key key = null;
			try
			{
				// getKey returns null for a certificate-only alias. Such aliases, like those whose
				// PIN dialog is cancelled, fail the PrivateKey check below and are skipped.
				key = keyStore.getKey(alias, keystorePassword);
			}
			catch (UnrecoverableKeyException | java.security.NoSuchAlgorithmException ex)
			{
				// The keystore password did not open this key, so a separate key PIN is asked for
				// again until it opens the key or the dialog is cancelled.
				char[] key_PIN = getNewPin(PINDilaogContext.OPEN_SOFTKEY);
				while (key_PIN != null)
				{
					try
					{
						key = keyStore.getKey(alias, key_PIN);
						break;
					}
					catch (UnrecoverableKeyException | NoSuchAlgorithmException ex1)
					{
						key_PIN = getNewPin(PINDilaogContext.OPEN_SOFTKEY);
					}
				}
			}
			if (key instanceof PrivateKey)
			{
				// nextInt(888889) gives 0 to 888888, so the prefix ends in a six-digit number from
				// 111111 to 999999; for example, 0 gives 111111 and 888888 gives 999999.
				String fileNamePrefix = cacheDir + File.separator + Integer.toString(new Random().nextInt(888889) + 111111);
				File certFile = new File(fileNamePrefix + ".crt");	//$NON-NLS-1$
				FileUtils.writeByteArrayToFile(certFile, certificate.getEncoded());
				File keystoreFile = new File(fileNamePrefix + ".p12");	//$NON-NLS-1$
				// exportKeyStore logs its own errors and removes the keystore file on failure, so
				// no .properties file or cache entry is written without it.
				exportKeyStore(keyStore, alias, keystoreFile, newPIN, (PrivateKey)key);
				if (!keystoreFile.exists())
				{
					// The certificate file written first is removed too, so no partial triple
					// stays in the folder.
					if (!certFile.delete())
					{
						certFile.deleteOnExit();
					}
					continue;
				}
				File propFile = new File(fileNamePrefix + ".properties");	//$NON-NLS-1$
				FileOutputStream propStream = new FileOutputStream(propFile);
				Properties props = new Properties();
				props.put("ALIAS", alias);	//$NON-NLS-1$
				props.put("SOURCE", fileNamePrefix);	//$NON-NLS-1$
				props.store(propStream, "NO COMMENT");	//$NON-NLS-1$
				propStream.close();
				SoftKeyCacheEntry skce = new SoftKeyCacheEntry();
				skce.setAlias(alias);
				FileInputStream fis = new FileInputStream(certFile);
				// The entry's certificate is parsed back from the written file, so the cache holds
				// the same form that checkCertificateDirectory reads later.
				skce.setCertificate((X509Certificate)cf.generateCertificate(fis));
				fis.close();
				skce.setCertificateFile(certFile);
				skce.setKeystoreFile(keystoreFile);
				skce.setPropertiesFile(propFile);
				softKeyCache.getEntries().add(skce);
			}
		}

	}


	/**
	 * Writes a new PKCS12 file holding only the given alias, with the private key and the source
	 * keystore's chain for it; both the entry and the file are protected by newPIN. Any exception
	 * is logged and the file removed, so callers can tell failure only from whether the file
	 * exists.
	 */
	public void exportKeyStore(KeyStore oldKeyStore, String alias, File keyStoreFile, char[] newPIN, PrivateKey key)
	{
		KeyStore keyStore = null;

		try
		{
			keyStore = KeyStore.getInstance("PKCS12");	//$NON-NLS-1$
			// Loading from a null stream creates an empty keystore, which must happen before
			// setEntry can be called.
			keyStore.load(null, newPIN);
			keyStore.setEntry(alias, new KeyStore.PrivateKeyEntry(key, oldKeyStore.getCertificateChain(alias)),
					new KeyStore.PasswordProtection(newPIN));
			try (FileOutputStream keyStoreOutputStream = new FileOutputStream(keyStoreFile))
			{
				keyStore.store(keyStoreOutputStream, newPIN);
			}


		}
		catch (Exception e)
		{
			LOG.error("", e);
			if (!keyStoreFile.delete())
			{
				keyStoreFile.deleteOnExit();
			}
		}
	}



	/**
	 * Asks for the entry's PIN, checks it by opening the cached keystore, then drops the entry
	 * from the cache and deletes its certificate, keystore and properties files. Returns whether
	 * the entry was in the list.
	 */
	public boolean removeAlias(DisplayedAlias selectedAlias)
	{
		CertificateWrapper wrapper = null;
		try
		{
			try (FileInputStream fis = new FileInputStream(selectedAlias.getCacheEntry().getCertificateFile()))
			{
				X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(fis);
				wrapper = new CertificateWrapper(Certificate.forX509(certificate), CertificateWrapper.UsageType.BOTH_USAGE);
			}
		}
		catch (CertificateException | IOException | ParseException e)
		{
			// If the certificate can't be read, wrapper stays null and the PIN dialog is still
			// shown with it.
			LOG.error(e.toString(), e);
		}
		boolean result = false;
		char[] keystorePIN = getNewPin(PINDilaogContext.REMOVE_SOFT_TOKEN, wrapper);
		if (keystorePIN != null)
		{
			File keystoreFile = selectedAlias.getCacheEntry().getKeystoreFile();
			try
			{
				KeyStore usedKeystore = KeyStore.getInstance(getKeystoreTypeByExtension(FilenameUtils.getExtension(keystoreFile.getName())));
				try (FileInputStream keyStoreStream = new FileInputStream(keystoreFile))
				{
					// KeyStore.load reports a wrong password as an IOException, which leads to the
					// retry branch below.
					usedKeystore.load(keyStoreStream, keystorePIN);
				}

				// deleteEntry changes only the loaded copy in memory; the keystore is not stored
				// back to its file.
				usedKeystore.deleteEntry(selectedAlias.getAlias());
				if (!usedKeystore.aliases().hasMoreElements())
				{
					if (!keystoreFile.delete())
					{
						keystoreFile.deleteOnExit();
					}
				}

				if (!selectedAlias.getCacheEntry().getCertificateFile().delete())
				{
					selectedAlias.getCacheEntry().getCertificateFile().deleteOnExit();
				}
				result = softKeyCache.getEntries().remove(selectedAlias.getCacheEntry());
				if (!selectedAlias.getCacheEntry().getCertificateFile().delete())
				{
					selectedAlias.getCacheEntry().getCertificateFile().deleteOnExit();
				}
				if (!selectedAlias.getCacheEntry().getKeystoreFile().delete())
				{
					selectedAlias.getCacheEntry().getKeystoreFile().deleteOnExit();
				}
				String propFileName = selectedAlias.getCacheEntry().getCertificateFile().getAbsolutePath();
				// The properties path is derived from the certificate path by replacing its last
				// .crt with .properties; for example, 123456.crt becomes 123456.properties.
				propFileName = propFileName.substring(0, propFileName.lastIndexOf(".crt")) + ".properties";	//$NON-NLS-1$//$NON-NLS-2$
				File propFile = new File(propFileName);
				if (!propFile.delete())
				{
					propFile.deleteOnExit();
				}
			}
			catch (KeyStoreException | java.security.NoSuchAlgorithmException | CertificateException e)
			{
				LOG.error("", e);	//$NON-NLS-1$
				result = false;
			}
			catch (IOException e)
			{
				LOG.error("", e);	//$NON-NLS-1$
				DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.CERTIFICATE_CACHE_ALERT_WRONG_PIN_MSG, Alert.AlertType.ERROR);
				// After the wrong-PIN alert the method calls itself, so the dialog repeats until
				// the PIN opens the keystore or the user cancels, which returns false.
				result = removeAlias(selectedAlias);
			}
		}
		return result;
	}

	
	
	public static CipherWorker initializeSmartCardWorker(DisplayedAlias alias, KeyStore pCardKeystore)
	{
		// Wraps an already opened card keystore in a new SoftkeyWorker without loading anything.
		CipherWorker worker = new SoftkeyWorker();
		worker.setKeyStore(pCardKeystore);
		return worker;
	}

	
	
	public CipherWorker initializeSoftKeyWorker(DisplayedAlias alias, boolean initializePrivateKey)
	throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, ParseException
	{
		SoftkeyWorker worker = new SoftkeyWorker();
		CertificateWrapper wrapper = null;
		try (FileInputStream fis = new FileInputStream(alias.getCacheEntry().getCertificateFile()))
		{
			X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(fis);
			wrapper = new CertificateWrapper(Certificate.forX509(certificate), CertificateWrapper.UsageType.BOTH_USAGE);
		}
		if (initializePrivateKey)
		{
			// Returns null when the PIN dialog is not confirmed; a blank PIN shows the dialog
			// again by recursion.
			DialogResult result = DialogFactory.getInstance().showPinDialog(PINDilaogContext.OPEN_SOFT_TOKEN, wrapper);
			if (result.getReason() != DialogResult.Reason.CMD_OK)
			{
				return null;
			}
			char[] pin = ((String)result.getResult()).toCharArray();
			if (StringUtils.isBlank(new String(pin)))
			{
				return initializeSoftKeyWorker(alias, initializePrivateKey);
			}
			File keystoreFile = alias.getCacheEntry().getKeystoreFile();
			worker.setKeyStore(KeyStore.getInstance(getKeystoreTypeByExtension(FilenameUtils.getExtension(keystoreFile.getName()))));
			try (FileInputStream keystoreStream = new FileInputStream(keystoreFile))
			{
				// A wrong PIN surfaces here as an IOException from load and goes to the caller,
				// unlike removeAlias, which retries.
				worker.getKeyStore().load(keystoreStream, pin);
			}
			// The PIN is kept on the worker because exportKeyStore used the same PIN to protect
			// the private-key entry.
			worker.setPassword(pin);
		}
		else
		{
			// Without a private key, the worker only receives the path of the certificate file.
			worker.initWithFile(alias.getCacheEntry().getCertificateFile().toPath());
		}
		return worker;
	}


	/**
	 * Case-insensitive suffix test: "P12" and "pfx" give PKCS12, while "jks" or an empty extension
	 * give JKS.
	 */
	public String getKeystoreTypeByExtension(String extension)
	{
		if (extension.toLowerCase(Locale.ENGLISH).endsWith("p12")
				|| extension.toLowerCase(Locale.ENGLISH).endsWith("pfx"))
		{
			return "PKCS12";	//$NON-NLS-1$
		}
		return "JKS";	//$NON-NLS-1$
	}





	/**
	 * @return the cacheDir
	 */
	public File getCacheDir()
	{
		return cacheDir;
	}





	/**
	 * @return the softKeyCache
	 */
	public SoftKeyCache getSoftKeyCache()
	{
		// Returns the live cache object, so changes made through it affect this class's later
		// lookups.
		return softKeyCache;
	}





}

package de.drariren.bea.beaToolkit.certificateCache;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.crypto.worker.SoftTokenWorker;
import de.drariren.bea.beaToolkit.ui.CertificateWrapper;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.PINDilaogContext;
import de.drariren.bea.beaToolkit.ui.WarningKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import java.util.Enumeration;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;

import javafx.scene.control.Alert;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Diese Klasse bildet den Zertifikats-Cache ab. Er besteht aus Crt-,
 * Properties- und P12-Dateien.Crt-Dateien enthalten das x.509-Zertifikat, P12-
 * Dateien das dazu passende Zertifikat-Privatekey-Paar. Das Letztere ist
 * dadurch geschuetzt, dass die P12-Datei einen Password-Schutz hat, der nur mit
 * der PIN abhebbar ist, die der Nutzer vergeben hat.
 */
public class CertificateCache
{

  private static final Logger LOG = LogManager.getLogger(CertificateCache.class);

  /**
   * All cache files live directly in this directory. Each cached key gets a .crt, a .p12 and a
   * .properties file that share one file name prefix.
   */
  private File cacheDir = new File(System.getProperty("user.home") + File.separator + ".beaCache");

  private SoftKeyCache softKeyCache;

  /**
   * Konstruktor
   */
  public CertificateCache() throws IOException, GeneralSecurityException
  {
    softKeyCache = new SoftKeyCache();
    // Replaces the SoftKeyCache created above with one rebuilt from disk. Only properties files
    // whose .p12 and .crt exist and which carry an ALIAS become entries.
    checkCertificateDirectory();
  }

  /**
   * Erzeugt einen Worker, der den uebergebenen KeyStore verwendet.
   * 
   * @param alias
   *          Der Name unter dem das Schluesselpaar im KeyStore des
   *          Smartcard-Workers gespeichert ist
   * @param cardKeystore
   *          Der KeyStore aus dem das Zertifikat ausgelesen werden soll
   * @return Der initialisierte Smartcard-Worker
   */
  public static CipherWorker initializeSmartCardWorker(DisplayedAlias alias, KeyStore cardKeystore)
  {
    // Only the key store is handed to the worker. No password is set on it.
    SoftTokenWorker worker = new SoftTokenWorker();
    worker.setKeyStore(cardKeystore);
    return worker;
  }

  /**
   * Prueft, ob das Zertifikate-Repository existiert und wenn nicht, wird eines
   * angelegt
   * 
   * @throws IOException
   * @throws GeneralSecurityException
   */
  private void checkCertificateDirectory() throws IOException, GeneralSecurityException
  {
    if (!cacheDir.exists())
    {
      // mkdir creates only the .beaCache directory itself, not missing parent directories.
      cacheDir.mkdir();
    }
    // listFiles returns null if the path is not a readable directory, which is why the null check
    // below is needed.
    File[] propFiles = cacheDir.listFiles((file, filename) -> filename.endsWith(".properties"));
    softKeyCache = new SoftKeyCache();
    CertificateFactory cf = CertificateFactory.getInstance("X509");
    if (propFiles != null)
    {
      for (int i = 0; i < propFiles.length; i++)
      {
        File propFile = propFiles[i];
        Properties props = new Properties();
        FileInputStream fis = new FileInputStream(propFile);
        props.load(fis);
        fis.close();
        // SOURCE holds the full path prefix without extension, as written by
        // extractAllCertificates.
        File p12File = new File(props.getProperty("SOURCE") + ".p12");
        // An incomplete entry is dropped by deleting its properties file. Any .crt or .p12 left
        // with the same prefix stays on disk.
        if (!p12File.exists())
        {
          LOG.warn("invalid p12-file in file: " + propFile.getName());
          if (!propFile.delete())
          {
            LOG.warn("could not delete file: " + propFile);
          }
          continue;
        }
        File crtFile = new File(props.getProperty("SOURCE") + ".crt");
        if (!crtFile.exists())
        {
          LOG.warn("invalid crt-file in file: " + propFile.getName());
          if (!propFile.delete())
          {
            LOG.warn("could not delete file: " + propFile);
          }
          continue;
        }
        String alias = props.getProperty("ALIAS", null);
        if (alias == null)
        {
          LOG.warn("invalid alias in file: " + propFile.getName());
          if (!propFile.delete())
          {
            LOG.warn("could not delete file: " + propFile);
          }
          continue;
        }
        SoftKeyCacheEntry skce = new SoftKeyCacheEntry();
        skce.setAlias(alias);
        fis = new FileInputStream(crtFile);

        // A corrupt .crt file throws a CertificateException out of the constructor, so no cache is
        // built at all.
        skce.setCertificate((X509Certificate)cf.generateCertificate(fis));
        fis.close();
        skce.setCertificateFile(crtFile);
        skce.setKeystoreFile(p12File);
        skce.setPropertiesFile(propFile);
        softKeyCache.getEntries().add(skce);
      }
    }
    // Delete of old cache file
    File stores = new File(cacheDir, "stores");
    // "stores" is a cache file of an older layout. If it is locked and cannot be deleted now, it
    // is removed when the JVM exits.
    if (stores.exists())
    {
      if (!stores.delete())
      {
        stores.deleteOnExit();
      }
    }
  }

  /**
   * Forces the user to enter a PIN
   * 
   * @return the PIN
   */
  private char[] getNewPin(PINDilaogContext callContext, CertificateWrapper... certificateWrapper)
  {
    char[] pin = null;
    // Returns null when the dialog is not confirmed or yields no result. When saving a soft token,
    // a whitespace-only PIN makes the dialog show again. In other contexts only an empty PIN does,
    // so "  " is accepted there.
    DialogResult dlgResult = DialogFactory.getInstance().showPinDialog(callContext, certificateWrapper);
    if (dlgResult.getReason() == DialogResult.Reason.CMD_OK)
    {
      if (dlgResult.getResult() == null)
        return null;
      pin = ((String)dlgResult.getResult()).toCharArray();
      if (callContext == PINDilaogContext.SAVE_SOFT_TOKEN)
      {
        if (StringUtils.isBlank(new String(pin)))
        {
          return getNewPin(callContext, certificateWrapper);
        }
      }
      else if (ArrayUtils.isEmpty(pin))
      {
        return getNewPin(callContext, certificateWrapper);
      }
    }
    return pin;
  }

  /**
   * Wrapper method for #addWorkerToCache(SoftTokenWorker, char[])
   *
   * @param worker
   */
  public void addWorkerToCache(SoftTokenWorker worker) throws UnrecoverableKeyException, NoSuchAlgorithmException
  {
    // A null PIN selects the interactive path: the user is asked for the new PIN and sees an alert
    // if the token is already cached.
    addWorkerToCache(worker, null);
  }

  /**
   * Speichert die Schluesselpaare des KeyStores eines SoftTokenWorkers im
   * Cache. Zu jedem privaten Schluessel werden Zertifikat, P12- und
   * Properties-Datei mit dem gleichen Namen abgelegt. Ist eines der
   * Zertifikate bereits im Cache vorhanden, so wird der Nutzer entsprechend
   * benachrichtigt.
   * 
   * @param worker
   * @param pin
   */
  public void addWorkerToCache(SoftTokenWorker worker, char[] pin) throws UnrecoverableKeyException,
      NoSuchAlgorithmException
  {
    try
    {
      // A token counts as cached if the certificate of any of its aliases equals the certificate
      // of any cache entry.
      if (keystoreExistsInCache(worker.getKeyStore()))
      {
        if (pin == null)
        {
          // Only the interactive path alerts the user. With a supplied PIN the duplicate is just
          // logged.
          DialogFactory.getInstance().popAlert(WarningKey.CERTIFICATE_CACHE_ALERT_TOKEN_EXISTS_MSG, Alert.AlertType.ERROR);
        }
        else
        {
          LOG.warn("Token is already in cache");
        }
      }
      else
      {
        KeyStore keyStore = worker.getKeyStore();
        // This certificate is used only to show the token in the PIN dialog.
        X509Certificate certificate = extractUserCertificate(keyStore);
        CertificateWrapper certificateWrapper = new CertificateWrapper(Certificate.forX509(certificate),
                                                                       CertificateWrapper.UsageType.BOTH_USAGE);
        // This PIN becomes the password of every .p12 file written for this token.
        char[] newPIN = pin == null ? getNewPin(PINDilaogContext.SAVE_SOFT_TOKEN, certificateWrapper) : pin;
        if (newPIN != null)
        {
          // The worker's password is tried first to read each private key from the source store.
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
      // These exceptions are logged and not rethrown, so the caller sees no failure.
      // UnrecoverableKeyException and NoSuchAlgorithmException still propagate.
      LOG.error("", e);
    }
  }

  /**
   * Find user certificate in keystore
   * 
   * @param keyStore
   *          the given keystore
   * @throws KeyStoreException
   */
  private X509Certificate extractUserCertificate(KeyStore keyStore) throws KeyStoreException
  {
    // Prefers the certificate of the first key entry. If there is none, the first alias is used.
    // An empty key store makes nextElement throw NoSuchElementException.
    Enumeration<String> aliases = keyStore.aliases();
    while (aliases.hasMoreElements())
    {
      String alias = aliases.nextElement();
      if (keyStore.isKeyEntry(alias))
      {
        return (X509Certificate)keyStore.getCertificate(alias);
      }
    }
    return (X509Certificate)keyStore.getCertificate(keyStore.aliases().nextElement());
  }

  /**
   * Is the given keystore already part of the cache
   * 
   * @param keyStore
   *          the given keystore
   */
  public boolean keystoreExistsInCache(KeyStore keyStore)
  {
    try
    {
      ArrayList<String> storeAlias = Collections.list(keyStore.aliases());
      for (String alias : storeAlias)
      {
        // getCertificate returns null for an alias without a certificate. equals(null) is false,
        // so such aliases never match.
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

  /**
   * Extract all certificates of the given keystore to the cache folder
   * 
   * @param keyStore
   *          the given keystore
   * @throws KeyStoreException
   * @throws CertificateEncodingException
   * @throws CertificateException
   * @throws IOException
   * @throws UnrecoverableKeyException
   * @throws NoSuchAlgorithmException
   */
  private void extractAllCertificates(KeyStore keyStore, char[] keystorePassword, char[] newPIN)
    throws KeyStoreException,
    CertificateEncodingException,
    CertificateException,
    IOException,
    UnrecoverableKeyException,
    NoSuchAlgorithmException
  {
    ArrayList<String> storeAlias = Collections.list(keyStore.aliases());
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    for (String alias : storeAlias)
    {
      // Is private key?
      X509Certificate certificate = (X509Certificate)keyStore.getCertificate(alias);
      Key key = null;
      try
      {
        // The key is first opened with the key store password.
        key = keyStore.getKey(alias, keystorePassword);
      }
      catch (UnrecoverableKeyException | NoSuchAlgorithmException ex)
      {
        // key password differs from the keystore password, ask for it
        char[] keyPIN = getNewPin(PINDilaogContext.OPEN_SOFTKEY);
        try
        {
          key = keyStore.getKey(alias, keyPIN);
        }
        catch (UnrecoverableKeyException | NoSuchAlgorithmException ex1)
        {
          // password is again wrong, so try it again
          extractAllCertificates(keyStore, keystorePassword, newPIN);
        }
      }
      // Only private key entries are exported. A null key or a secret key skips the alias.
      if (key instanceof PrivateKey)
      {
        // Generate filename
        String fileNamePrefix = cacheDir + File.separator
                                + Integer.toString(new Random().nextInt(888889) + 111111);
        // x509 certificate file export
        File certFile = new File(fileNamePrefix + ".crt");
        // The prefix is a random number from 111111 to 999999, because nextInt(888889) yields 0 to
        // 888888. Every file name therefore has six digits. The .crt, .p12 and .properties files
        // share the prefix, which retrievePropertiesFile and checkCertificateDirectory rely on.
        FileUtils.writeByteArrayToFile(certFile, certificate.getEncoded());
        // P12 keystore file export
        File keystoreFile = new File(fileNamePrefix + ".p12");
        // exportKeyStore logs and swallows its own failures, so the properties file and the cache
        // entry below are written either way.
        exportKeyStore(keyStore, alias, keystoreFile, newPIN, (PrivateKey)key);
        // Alias file
        File propFile = new File(fileNamePrefix + ".properties");
        FileOutputStream propStream = new FileOutputStream(propFile);
        Properties props = new Properties();
        // ALIAS and SOURCE are the keys checkCertificateDirectory reads back at startup.
        props.put("ALIAS", alias);
        props.put("SOURCE", fileNamePrefix);
        props.store(propStream, "NO COMMENT");
        propStream.close();
        // Cache entry
        SoftKeyCacheEntry skce = new SoftKeyCacheEntry();
        skce.setAlias(alias);
        FileInputStream fis = new FileInputStream(certFile);
        // The certificate is re-read from the written file, the same way the constructor loads it.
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
   * Exports the given keystore to the supplied file name
   * 
   * @param oldKeyStore
   * @param alias
   * @param keyStoreFile
   * @param newPIN
   * @param key
   */
  public void exportKeyStore(KeyStore oldKeyStore, String alias, File keyStoreFile, char[] newPIN, PrivateKey key)
  {
    KeyStore keyStore = null;
    try
    {
      // A new empty PKCS12 store from the SUN provider. Both the store and the entry use the new
      // PIN, so initializeSoftKeyWorker can open the key with the store password.
      keyStore = KeyStore.getInstance("PKCS12", "SUN");
      keyStore.load(null, newPIN);
      // The chain comes from the source store under the same alias, so the exported entry keeps
      // its alias.
      keyStore.setEntry(alias, new KeyStore.PrivateKeyEntry(key, oldKeyStore.getCertificateChain(alias)),
                        new KeyStore.PasswordProtection(newPIN));
      FileOutputStream keyStoreOutputStream = new FileOutputStream(keyStoreFile);
      keyStore.store(keyStoreOutputStream, newPIN);
      keyStoreOutputStream.close();
    }
    catch (Exception e)
    {
      // Every failure, including a missing provider, is only logged. The caller gets no signal.
      LOG.error("", e);
    }
  }

  /**
   * Wrapper method for #removeAlias(DisplayedAlias, char[])
   *
   * @param selectedAlias
   */
  public boolean removeAlias(DisplayedAlias selectedAlias)
  {
    // A null PIN selects the interactive path with a PIN dialog and a retry on a wrong PIN.
    return removeAlias(selectedAlias, null);
  }

  /**
   * Entfernt einen Alias aus dem Cache. Der Alias wird aus dem mit der PIN
   * geladenen KeyStore geloescht; ist dieser danach leer, wird die
   * KeyStore-Datei geloescht. Zertifikats-, P12- und Properties-Datei des
   * Eintrags werden ebenfalls geloescht, oder beim Beenden, wenn das nicht
   * sofort moeglich ist.
   *
   * @param selectedAlias
   *          Der zu loeschende Alias aus dem KeyStore
   * @param pin
   *          Die PIN, die den KeyStore schuetzt; bei null wird danach gefragt
   */
  public boolean removeAlias(DisplayedAlias selectedAlias, char[] pin)
  {
    CertificateWrapper wrapper = null;
    // The certificate is read only to show it in the PIN dialog. If reading fails, the wrapper
    // stays null and the dialog is shown without it.
    try (FileInputStream fis = new FileInputStream(selectedAlias.getCacheEntry().getCertificateFile()))
    {
      X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance("X.509")
                                                                       .generateCertificate(fis);
      wrapper = new CertificateWrapper(Certificate.forX509(certificate), CertificateWrapper.UsageType.BOTH_USAGE);
    }
    catch (CertificateException | IOException | ParseException e1)
    {
      LOG.error(e1.toString(), e1);
    }
    boolean result = false;
    char[] keystorePIN = pin == null ? getNewPin(PINDilaogContext.REMOVE_SOFT_TOKEN, wrapper) : pin;
    if (keystorePIN != null)
    {
      File keystoreFile = selectedAlias.getCacheEntry().getKeystoreFile();
      try
      {
        // The key store type follows the file extension, so a cached .p12 is loaded as PKCS12.
        KeyStore usedKeystore = KeyStore.getInstance(getKeystoreTypeByExtension(FilenameUtils.getExtension(keystoreFile.getName())));
        FileInputStream keyStoreStream = new FileInputStream(keystoreFile);
        // A wrong PIN for a PKCS12 file surfaces here as an IOException, which is handled by the
        // IOException catch below.
        usedKeystore.load(keyStoreStream, keystorePIN);
        usedKeystore.deleteEntry(selectedAlias.getAlias());
        keyStoreStream.close();
        // deleteEntry changed only the loaded copy. The store is not written back.
        if (!usedKeystore.aliases().hasMoreElements()) // No aliases left
        {
          if (!keystoreFile.delete())
          {
            keystoreFile.deleteOnExit();
          }
        }
        if (!selectedAlias.getCacheEntry().getCertificateFile().delete())
          selectedAlias.getCacheEntry().getCertificateFile().deleteOnExit();
        // result reflects only whether the entry was still in the in-memory list.
        result = softKeyCache.getEntries().remove(selectedAlias.getCacheEntry());
        if (!selectedAlias.getCacheEntry().getCertificateFile().delete())
          selectedAlias.getCacheEntry().getCertificateFile().deleteOnExit();
        if (!selectedAlias.getCacheEntry().getKeystoreFile().delete())
          selectedAlias.getCacheEntry().getKeystoreFile().deleteOnExit();
        // The properties path is derived from the .crt path, not taken from the entry.
        File propFile = retrievePropertiesFile(selectedAlias.getCacheEntry());
        if (!propFile.delete())
          propFile.deleteOnExit();
      }
      catch (KeyStoreException | NoSuchAlgorithmException | CertificateException e)
      {
        LOG.error("", e);
        result = false;
      }
      catch (IOException e)
      {
        LOG.error("", e);
        // Only interactive callers get the wrong-PIN alert and a new prompt. With a supplied PIN
        // the result stays false.
        if (pin == null)
        {
          DialogFactory.getInstance().popAlert(WarningKey.CERTIFICATE_CACHE_ALERT_WRONG_PIN_MSG, Alert.AlertType.ERROR);
          // Asks again through the interactive overload. This repeats until the PIN is correct or
          // the dialog is cancelled.
          result = removeAlias(selectedAlias);
        }
      }
    }
    return result;
  }

  private static File retrievePropertiesFile(SoftKeyCacheEntry cacheEntry)
  {
    // The properties file has the same name as the certificate file, only with another extension.
    String propFileName = cacheEntry.getCertificateFile().getAbsolutePath();
    // Example: "/home/u/.beaCache/123456.crt" becomes "/home/u/.beaCache/123456.properties". A
    // path without ".crt" makes lastIndexOf return -1, and substring then throws
    // StringIndexOutOfBoundsException.
    propFileName = propFileName.substring(0, propFileName.lastIndexOf(".crt")) + ".properties";
    return new File(propFileName);
  }

  /**
   * Attempts to forcefully remove the provided alias from the certificate cache.
   * In great detail, the following file types will be attempted to be removed:
   * CRT, P12, Properties
   * The alias is NOT removed from within the P12.
   * 
   * @param selectedAlias
   *          The DisplayedAlias that is to be deleted
   * @return Whether or not the provided alias could be removed
   */
  public boolean forceRemoveAlias(DisplayedAlias selectedAlias)
  {
    // No PIN is needed here, because the .p12 file is deleted without being opened.
    SoftKeyCacheEntry cacheEntry = selectedAlias.getCacheEntry();
    if (cacheEntry == null)
      return false;

    try
    {
      if (!cacheEntry.getCertificateFile().delete())
      {
        cacheEntry.getCertificateFile().deleteOnExit();
      }

      if (!cacheEntry.getKeystoreFile().delete())
      {
        cacheEntry.getKeystoreFile().deleteOnExit();
      }

      File propertiesFile = Optional.of(cacheEntry.getPropertiesFile())
                                    .orElseGet(() -> retrievePropertiesFile(cacheEntry));

      if (!propertiesFile.delete())
      {
        propertiesFile.deleteOnExit();
      }
      // The files are deleted whether or not the entry was still in the list.
      return softKeyCache.getEntries().remove(cacheEntry);
    }
    catch (Exception e)
    {
      LOG.error("Failed force deletion of token.", e);
    }
    return false;
  }

  /**
   * Initialisiert einen Soft-Key-Worker mit dem im Zertifikate-Cache
   * vorhandenen Zertifikat. Wenn initializePrivateKey true ist, wird nach dem
   * PIN gefragt und der Worker wird mit dem entsprechenden Zertifikat
   * und dem zugehoerigen privaten Schluessel initialisiert. Es wird nur die
   * Zertifikatsdatei geladen, wenn initializePrivateKey false ist.
   * 
   * @param alias
   *          Das Zertifikat welches geladen werden soll
   * @param initializePrivateKey
   *          Soll der Worker auch Zugriff auf den zum
   *          Zertifikat gehoerigen privaten Schluessel bekommen
   * @return der initialisierte Worker oder null, wenn der PIN-Dialog abgebrochen wurde
   * @throws CertificateException
   * @throws IOException
   * @throws KeyStoreException
   * @throws NoSuchAlgorithmException
   * @throws ParseException
   */
  public CipherWorker initializeSoftKeyWorker(DisplayedAlias alias, boolean initializePrivateKey) throws CertificateException,
    IOException,
    KeyStoreException,
    NoSuchAlgorithmException,
    ParseException
  {
    SoftTokenWorker worker = new SoftTokenWorker();
    CertificateWrapper wrapper = null;
    // Parse errors of the .crt file propagate to the caller before any PIN is asked.
    try (FileInputStream fis = new FileInputStream(alias.getCacheEntry().getCertificateFile());)
    {
      X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance("X.509")
                                                                       .generateCertificate(fis);
      wrapper = new CertificateWrapper(Certificate.forX509(certificate), CertificateWrapper.UsageType.BOTH_USAGE);
    }
    if (initializePrivateKey)
    {
      DialogResult result = DialogFactory.getInstance().showPinDialog(PINDilaogContext.OPEN_SOFT_TOKEN, wrapper);
      // Any outcome other than OK, such as a cancelled dialog, returns null.
      if (result.getReason() != DialogResult.Reason.CMD_OK)
        return null;
      char[] pin = ((String)result.getResult()).toCharArray();
      // A blank PIN shows the dialog again.
      if (StringUtils.isBlank(new String(pin)))
      {
        return initializeSoftKeyWorker(alias, initializePrivateKey);
      }
      File keystoreFile = alias.getCacheEntry().getKeystoreFile();
      worker.setKeyStore(KeyStore.getInstance(getKeystoreTypeByExtension(FilenameUtils.getExtension(keystoreFile.getName()))));
      // A wrong PIN throws an IOException to the caller. There is no retry here.
      worker.getKeyStore().load(new FileInputStream(keystoreFile), pin);
      // The PIN is kept as the worker password, since the key entry in a cached .p12 uses the
      // store password.
      worker.setPassword(pin);
    }
    else
    {
      // Without the private key, the worker gets only the certificate file.
      worker.initWithFile(alias.getCacheEntry().getCertificateFile().toPath());
    }
    return worker;
  }

  /**
   * Initialisiert einen Soft-Key-Worker mit dem im Zertifikate-Cache
   * vorhandenen Zertifikat. Wenn initializePrivateKey true ist, wird der
   * Worker mit der uebergebenen PIN mit dem entsprechenden Zertifikat
   * und dem zugehoerigen privaten Schluessel initialisiert. Es wird nur die
   * Zertifikatsdatei geladen, wenn initializePrivateKey false ist.
   * 
   * @param alias
   *          Das Zertifikat welches geladen werden soll
   * @param initializePrivateKey
   *          Soll der Worker auch Zugriff auf den zum
   *          Zertifikat gehoerigen privaten Schluessel bekommen
   * @param pin
   *          The password to the specified alias
   * @return der initialisierte Worker oder null, wenn die PIN leer ist
   * @throws CertificateException
   * @throws IOException
   * @throws KeyStoreException
   * @throws NoSuchAlgorithmException
   * @throws ParseException
   */
  public CipherWorker initializeSoftKeyWorker(DisplayedAlias alias, boolean initializePrivateKey, char[] pin) throws CertificateException,
    IOException,
    KeyStoreException,
    NoSuchAlgorithmException,
    ParseException
  {
    SoftTokenWorker worker = new SoftTokenWorker();
    // The certificate is parsed only as a check: a corrupt .crt throws before any key store work.
    try (FileInputStream fis = new FileInputStream(alias.getCacheEntry().getCertificateFile());)
    {
      X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance("X.509")
                                                                       .generateCertificate(fis);
    }
    if (initializePrivateKey)
    {
      // A blank PIN returns null instead of prompting, as there is no dialog in this overload.
      if (StringUtils.isBlank(new String(pin)))
      {
        return null;
      }
      File keystoreFile = alias.getCacheEntry().getKeystoreFile();
      worker.setKeyStore(KeyStore.getInstance(getKeystoreTypeByExtension(FilenameUtils.getExtension(keystoreFile.getName()))));
      try (FileInputStream fis = new FileInputStream(keystoreFile))
      {
        worker.getKeyStore().load(fis, pin);
      }
      worker.setPassword(pin);
    }
    else
    {
      worker.initWithFile(alias.getCacheEntry().getCertificateFile().toPath());
    }
    return worker;
  }

  /**
   * Gibt den Java-KeyStore-Typ abhaengig von der Dateiendung zurueck.
   * 
   * @param extension
   *          Endung der Datei
   * @return der Java-KeyStore-Typ
   */
  public String getKeystoreTypeByExtension(String extension)
  {
    // Case-insensitive: "P12", "pfx" and "PFX" give PKCS12. Every other extension, including an
    // empty one, gives JKS.
    return !extension.toLowerCase(Locale.ENGLISH).endsWith("p12")
           && !extension.toLowerCase(Locale.ENGLISH).endsWith("pfx") ? "JKS" : "PKCS12";
  }

  public File getCacheDir()
  {
    return cacheDir;
  }

  public SoftKeyCache getSoftKeyCache()
  {
    return softKeyCache;
  }
}

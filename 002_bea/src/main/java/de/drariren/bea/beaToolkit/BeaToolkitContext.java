/*
 * Keeps process-wide toolkit settings in one lazily created instance. On the first getInstance
 * call, the constructor loads clientSecurity.properties into the system properties, reads the
 * server URL and certificate from them, replaces the SSL trust store contents with that
 * certificate, and builds the card listener. Static helpers register JCA providers, log providers
 * and system properties, and lift the AES key length limit on older Java runtimes. Instance
 * setters turn algorithm ids into JCA names through a fixed table, and hold session, stage and
 * version state for the rest of the toolkit.
 */
package de.drariren.bea.beaToolkit;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.dalrefen.commons.net.http.AbstractTransportFactory;
import de.dalrefen.commons.net.http.conf.SSLCertificateProvider;
import de.dalrefen.gov2.jca_provider.OCFProvider;
import de.dalrefen.verfication.Verification;
import de.drariren.bea.beaToolkit.certificateCache.PreloadCardCaller;
import de.drariren.bea.beaToolkit.communication.Communicator;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.io.ResourceHandler;
import de.drariren.bea.beaToolkit.io.Utils;
import de.drariren.bea.beaToolkit.socket.commands.SocketCommandList;
import de.drariren.jce.provider.random.GovSecureRandomProvider;
import de.drariren.justiz.schema.model.JustizVersion;
import de.drariren.pcard.PCardListener;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.stage.Stage;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BeaToolkitContext {

  private static Logger LOG = LogManager.getLogger(BeaToolkitContext.class);

  /**
   * Set by the first successful getInstance call; if the constructor throws, it stays null and the
   * next call tries again.
   */
  private static BeaToolkitContext instance;

  private String beaServerUrl;
  /**
   * Filled from clientSecurity.properties; stays empty if that resource is absent.
   */
  private Properties props = new Properties();
  private String signerInstallationDir;
  private ObjectMapper jackson = new ObjectMapper();

  private final PCardListener cardListener;
  private final PreloadCardCaller preloadCardCaller;
  private Stage primaryStage;
  private SocketCommandList availableSocketCommands;
  private boolean webSocketSSL;
  /**
   * Stays null until setSessionID is called; this class never assigns it otherwise.
   */
  private String sessionID;

  /**
   * Parsed from the file named by the beaServerCertificate system property and then added to the
   * cleared SSL trust store.
   */
  private X509Certificate beaServerCertificate = null;

  /**
   * These defaults hold until the matching setter stores a value looked up in atosAlgoIds.
   */
  private String asymmetricSessionKeyAlgorithmJCEJCA = "RSA/ECB/PKCS1Padding";
  private String asymmetricMessageAlgorithmJCEJCA = "RSA/ECB/PKCS1Padding";
  private String signatureSchemeJCEJCA = "withRSA";
  private String symmetricSubjectEncryption = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";

  /**
   * Maps the ids accepted by the three algorithm setters to JCA names; filled once in the
   * constructor.
   */
  private Hashtable<String, String> atosAlgoIds = new Hashtable<>();
  public ManufacturerConfigDTO beAManufacturerConfig;
  public ManufacturerConfigDTO beAClientManufacturerConfig;
  public ManufacturerConfigDTO[] kswManufacturerConfig;
  /**
   * Kept when setJustizVersion receives a number other than 210 or 240.
   */
  private JustizVersion justizVersion = JustizVersion.V240;

  private BeaToolkitContext() {
    preloadCardCaller = new PreloadCardCaller();

    // initialize cardListener
    Frame mCardParent = null;
    // The parent frame and its icon are created only when a display is available; in headless mode
    // the card listener gets a null parent.
    if (!GraphicsEnvironment.isHeadless()) {
      mCardParent = new Frame();
      try (InputStream is = BeaToolkitContext.class.getResourceAsStream("/images/beA.png")) {
        Image image = ImageIO.read(is);
        mCardParent.setIconImage(image);
      } catch (IOException ex) {
        LOG.error(ex.toString(), ex);
      }
    }

    atosAlgoIds.put("PKCS1_OAEP_256", "RSA/ECB/OAEPPadding");
    atosAlgoIds.put("PKCS1_1_5", "RSA/ECB/PKCS1Padding");
    atosAlgoIds.put("PSS", "withRSAandMGF1");

    // Verification is set up with the provider name from getSecurityProviderName and the temp
    // folder before the card listener is built.
    Verification.initWith(getSecurityProviderName(), Utils.getTempFolder());

    cardListener = new PCardListener(preloadCardCaller, mCardParent);

    try {
      LOG.debug("loading clientSecurity.properties");
      // A missing resource is only logged, so beaServerCertificate must then already be among the
      // JVM's own system properties.
      try (InputStream is = BeaToolkitContext.class.getResourceAsStream("/clientSecurity.properties")) {
        if (is != null) {
          props.load(is);

          // put all loaded properties as system properties
          System.getProperties().putAll(this.props);
        } else {
          LOG.warn("could not found clientSecurity.properties");
        }
      }

      // A missing key gives true; any value other than a case-insensitive "true" gives false.
      webSocketSSL = Boolean.valueOf(props.getProperty("webSocketSSL", "true"));
      beaServerUrl = System.getProperty("beaServerUrl", "https://test.server.example/bea/rest/");
      String serverCert = System.getProperty("beaServerCertificate");
      // Without a configured certificate the constructor throws, so getInstance fails and instance
      // stays null.
      if (serverCert == null)
        throw new IllegalArgumentException("Server certificate must not be null");
      // The resolved file is deleted in the finally block after reading, whether parsing succeeded
      // or not.
      File resourceAsFile = ResourceHandler.getResourceAsFile(serverCert);
      try {
        try (InputStream fis = new FileInputStream(resourceAsFile)) {
          beaServerCertificate = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(fis);
          SSLCertificateProvider sslcp = AbstractTransportFactory.getTransportFactory().getTransportConfiguration().getSslCertificateProvider();
          KeyStore trust = sslcp.getSslTrustStore();
          String al = null;
          // trust only the configured server certificate
          for (Enumeration e = trust.aliases(); e.hasMoreElements();) {
            al = (String) e.nextElement();
            trust.deleteEntry(al);
          }
          sslcp.addSSLServerCertificate(beaServerCertificate);
        }
      } catch (GeneralSecurityException gse) {
        LOG.error("", gse);
        // Certificate and keystore errors are rethrown unchecked so they escape the constructor,
        // while IOException is handled by the outer catch.
        throw new UndeclaredThrowableException(gse);
      } finally {
        if (!resourceAsFile.delete()) {
          LOG.warn("could not delete file: " + resourceAsFile);
        }
      }

      // Stays null when the property is absent.
      signerInstallationDir = props.getProperty("signerInstallationDir");
    } catch (IOException e) {
      LOG.debug("could not load clientSecurity.properties from resources");
    }

  }

  /**
   * Builds the single context on first call and returns the same object afterwards.
   */
  public static BeaToolkitContext getInstance() {
    if (instance == null) {
      instance = new BeaToolkitContext();
    }
    return instance;
  }

  public String getBeaServerUrl() {
    return this.beaServerUrl;
  }

  public String getSignerInstallationDir() {
    return this.signerInstallationDir;
  }

  public ObjectMapper getJackson() {
    return this.jackson;
  }

  public PreloadCardCaller getPreloadCardCaller() {
    return this.preloadCardCaller;
  }

  public PCardListener getCardListener() {
    return cardListener;
  }

  public Stage getPrimaryStage() {
    return primaryStage;
  }

  public void setPrimaryStage(Stage primaryStage) {
    this.primaryStage = primaryStage;
  }

  public SocketCommandList getAvailableSocketCommands() {
    return availableSocketCommands;
  }

  public void setAvailableSocketCommands(SocketCommandList availableSocketCommands) {
    this.availableSocketCommands = availableSocketCommands;
  }

  public boolean isWebSocketSSL() {
    return webSocketSSL;
  }

  /**
   * Fixed to UTF-8 whatever the platform default is.
   */
  public Charset getDefaultEncoding() {
    return StandardCharsets.UTF_8;
  }

  /**
   * Name under which GovSecureRandomProvider registers; used both to look up the provider and to
   * initialise Verification.
   */
  public static String getSecurityProviderName() {
    return GovSecureRandomProvider.PROVIDER_NAME;
  }

  private static Provider provider = null;

  /**
   * Looks the provider up by name on every call and caches the result in the static field; the
   * result is null while no provider of that name is registered.
   */
  public static final Provider getSecurityProvider() {
    String sp = getSecurityProviderName();
    provider = Security.getProvider(sp);
    return provider;
  }

  public static void insertSecurityProvider() {
    // Each insert goes to position 1 and pushes earlier ones down, so the final order is
    // GovSecureRandomProvider, OCFProvider, BouncyCastleProvider ahead of the JDK providers; a
    // provider already installed under the same name is not added again.
    Security.insertProviderAt(new BouncyCastleProvider(), 1);
    Security.insertProviderAt(new OCFProvider(), 1);
    Security.insertProviderAt(new GovSecureRandomProvider(), 1);
  }

  public static void listRegisteredSecurityProviders() {
    Provider[] providers = Security.getProviders();

    for (Provider provider : providers) {
      LOG.info("Provider: " + provider);
    }

    LOG.info("----------------------------");
  }

  /**
   * Also sets file.encoding to UTF-8 and clears the cached default charset before logging all
   * system properties as sorted key=value lines.
   */
  public static void listSystemProperties() {
    // force UTF-8 as default charset
    System.setProperty("file.encoding", "UTF-8");
    try {
      Field charset = Charset.class.getDeclaredField("defaultCharset");
      charset.setAccessible(true);
      // Nulling the cached field makes the next Charset.defaultCharset call derive the charset
      // again; if reflection is refused, the exception is only logged.
      charset.set(null, null);
    } catch (Exception ex) {
      LOG.error("", ex);
    }

    List<String> sysprops = new ArrayList<>();
    // Each entry is formatted first and then sorted as text, so the output is ordered
    // alphabetically by key.
    for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
      sysprops.add(e.getKey() + "=" + e.getValue());
    }
    Collections.sort(sysprops);

    StringBuilder sb = new StringBuilder("\n");
    for (String line : sysprops) {
      sb.append(line);
      sb.append('\n');
    }
    sb.append('\n');
    LOG.info(sb.toString());
  }

  /**
   * allows AES crypto up to 256 bits
   */
  public static boolean removeCryptographyRestrictions() {
    String javaVersion = System.getProperty("java.version");
    LOG.info("Java Version: " + javaVersion);

    try {
      // A limit above 128 means unlimited strength is already active, and nothing is changed.
      int maxKeyLen = Cipher.getMaxAllowedKeyLength("AES");
      LOG.info("MaxAllowedKeyLength: " + maxKeyLen);
      LOG.info("Without the unlimited strength policy files this results in 128, after they have been installed properly the result is 2147483647.");

      if (maxKeyLen > 128) {
        return true;
      }

      // For 1.6 and 1.7 runtimes, a private static flag is cleared by reflection; the class and
      // field names differ per version.
      if (javaVersion.startsWith("1.6.0")) {
        final Class<?> c = Class.forName("javax.crypto.SunJCE_b");
        final Field isRestricted = c.getDeclaredField("g");
        isRestricted.setAccessible(true);
        isRestricted.set(null, false);
        return true;
      }

      if (javaVersion.startsWith("1.7.0")) {
        final Class<?> c = Class.forName("javax.crypto.JceSecurity");
        final Field field = c.getDeclaredField("isRestricted");
        field.setAccessible(true);
        field.set(null, java.lang.Boolean.FALSE);
        return true;
      }

      // Any other version prefix, such as 11.0.2, returns false here, because its limit was
      // already found to be 128 or less.
      if (!javaVersion.startsWith("1.8.0")) {
        return false;
      }

      // Takes the update number: 1.8.0_101 gives 101, which is below 102, so the flag is cleared
      // and true is returned; 1.8.0_144 gives 144 and returns false with nothing changed.
      String updateStr = javaVersion.substring("1.8.0_".length());
      try {
        updateStr = updateStr.replaceAll("[^0-9]", "");
        int i = Integer.parseInt(updateStr);

        if (i >= 102) {
          return false;
        }
      } catch (NumberFormatException ex) {
        return false;
      }

      final Class<?> c = Class.forName("javax.crypto.JceSecurity");
      final Field field = c.getDeclaredField("isRestricted");
      field.setAccessible(true);
      field.set(null, java.lang.Boolean.FALSE);
      return true;
    } catch (Throwable ex) {
      LOG.error("", ex);
    }

    return false;
  }

  public String getSessionID() {
    return sessionID;
  }

  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  public X509Certificate getBeaServerCertificate() {
    return beaServerCertificate;
  }

  /**
   * Creates a CommunicatorFactory through its non-public no-argument constructor and writes the
   * given communicator into that instance's communicator field; this method keeps no reference to
   * the instance.
   */
  public final void initCommunicationFactory(Communicator communicator)
      throws InstantiationException, IllegalAccessException, NoSuchFieldException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {
    Constructor<CommunicatorFactory> constructor = CommunicatorFactory.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    CommunicatorFactory proxy = (CommunicatorFactory) constructor.newInstance();
    Field fld = CommunicatorFactory.class.getDeclaredField("communicator");
    fld.setAccessible(true);
    fld.set(proxy, communicator);
  }

  public String getAsymmetricSessionKeyAlgorithmJCEJCA() {
    return asymmetricSessionKeyAlgorithmJCEJCA;
  }

  /**
   * Accepts only keys of atosAlgoIds, e.g. PKCS1_OAEP_256 stores RSA/ECB/OAEPPadding; an unknown
   * id throws and keeps the previous value, and a null id makes the Hashtable lookup throw
   * NullPointerException.
   */
  public void setAsymmetricSessionKeyAlgorithmJCEJCA(String atosAsymmetricSessionKeyAlgorithm) {
    if (!atosAlgoIds.containsKey(atosAsymmetricSessionKeyAlgorithm))
      throw new IllegalArgumentException("Unknown Id: " + atosAsymmetricSessionKeyAlgorithm);

    this.asymmetricSessionKeyAlgorithmJCEJCA = atosAlgoIds.get(atosAsymmetricSessionKeyAlgorithm);
  }

  public String getAsymmetricMessageAlgorithmJCEJCA() {
    return asymmetricMessageAlgorithmJCEJCA;
  }

  /**
   * Uses the same lookup as the session-key setter, so every id in the table is accepted here.
   */
  public void setAsymmetricMessageAlgorithmJCEJCA(String atosAsymmetricMessageAlgorithm) {
    if (!atosAlgoIds.containsKey(atosAsymmetricMessageAlgorithm))
      throw new IllegalArgumentException("Unknown Id: " + atosAsymmetricMessageAlgorithm);

    this.asymmetricMessageAlgorithmJCEJCA = atosAlgoIds.get(atosAsymmetricMessageAlgorithm);
  }

  public String getSignatureSchemeJCEJCA() {
    return signatureSchemeJCEJCA;
  }

  /**
   * Uses the same table as the cipher setters, e.g. PSS stores withRSAandMGF1.
   */
  public void setSignatureSchemeJCEJCA(String atosSignatureScheme) {
    if (!atosAlgoIds.containsKey(atosSignatureScheme))
      throw new IllegalArgumentException("Unknown Id: " + atosSignatureScheme);

    this.signatureSchemeJCEJCA = atosAlgoIds.get(atosSignatureScheme);
  }

  /**
   * Stored as given, without the table check the asymmetric setters apply.
   */
  public void setSymmetricSubjectEncryption(String symmetricSubjectEncryption) {
    this.symmetricSubjectEncryption = symmetricSubjectEncryption;
  }

  public String getSymmetricSubjectEncryption() {
    return this.symmetricSubjectEncryption;
  }

  /**
   * Only 210 and 240 change the version; any other number is logged and keeps the current value,
   * V240 by default.
   */
  public void setJustizVersion(int xJusticeVersion) {
    LOG.info("AuthentConfigurationDTO.getXJusticeVersion(): " + xJusticeVersion);
    if (xJusticeVersion == 210) {
      justizVersion = JustizVersion.V210;
    } else if (xJusticeVersion == 240) {
      justizVersion = JustizVersion.V240;
    }
    LOG.info("JustizVersion: " + justizVersion);
  }
	
  public JustizVersion getJustizVersion() {
    return justizVersion;
  }
}

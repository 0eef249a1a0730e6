/*
 * Holds the toolkit's process-wide configuration and shared services behind a lazily created
 * singleton. Construction loads clientSecurity.properties into the system properties, then reads
 * the server URL, origin and optional server certificates from them, registering those
 * certificates with the shared transport's SSL provider and keeping them for createSslContext. It
 * also builds the card listener, giving it a parent window only when a display exists, and a
 * Jackson mapper sized for large strings. Algorithm setters translate vendor identifiers into JCE
 * names through a fixed table, and the signature getters combine digest and scheme into one
 * algorithm name. Static helpers register and list security providers and system properties.
 */
package de.drariren.bea.beaToolkit;

import com.fasterxml.jackson.core.JsonFactoryBuilder;
import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.dalrefen.commons.net.http.AbstractTransportFactory;
import de.dalrefen.commons.net.http.conf.SSLCertificateProvider;
import de.dalrefen.commons.net.http.conf.TransportConfiguration;
import de.dalrefen.commons.net.http.conf.proxy.DefaultSelectorProxyProvider;
import de.dalrefen.gov2.jca_provider.OCFProvider;
import de.brak.bea.application.dto.rest.CodelistDTO;
import de.brak.bea.application.dto.rest.RemoteSigningBnotkDTO;
import de.brak.bea.schema.model.JustizVersion;
import de.drariren.bea.beaToolkit.certificateCache.PreloadCardCaller;
import de.drariren.bea.beaToolkit.io.ResourceHandler;
import de.drariren.bea.beaToolkit.socket.commands.SocketCommandList;
import de.drariren.bea.beaToolkit.util.KeyStoreUtils;
import de.drariren.pcard.PCardListener;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import lombok.SneakyThrows;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BeaToolkitContext {

    public static final String HANDLE_DRARIREN_CARD_READER_BUG_ACTIVE = "handleDrarirenCardReaderBugActive";

    private static final String BOUNCYCASTLE_ASN_1_ALLOW_UNSAFE_INTEGER_FLAG = "org.bouncycastle.asn1.allow_unsafe_integer";

    private static Logger log = LogManager.getLogger(BeaToolkitContext.class);

    /**
     * Created on the first getInstance call unless setInstance supplied one earlier;
     * setInstance(null) makes the next getInstance build a fresh context.
     */
    private static BeaToolkitContext instance;

    /**
     * Only written by getSecurityProvider, which overwrites it with each lookup's result, null
     * included.
     */
    private static Provider provider = null;

    private final PCardListener cardListener;

    private final PreloadCardCaller preloadCardCaller;

    private ManufacturerConfigDTO beAManufacturerConfig;

    private ManufacturerConfigDTO beAClientManufacturerConfig;

    private ManufacturerConfigDTO[] kswManufacturerConfig;

    /**
     * Filled from clientSecurity.properties in the constructor; its entries are also copied into
     * the system properties.
     */
    private Properties props = new Properties();

    private final ObjectMapper jackson;

    private Stage primaryStage;

    private SocketCommandList availableSocketCommands;

    private boolean webSocketSSL;

    private String sessionID;

    private String beaServerUrl;

    private String devOrigin;

    private String signerInstallationDir;

    /**
     * Certificates named by the beaServerCertificate property, in the listed order; the first is
     * what getBeaServerCertificate returns, and all of them feed createServerTrustStore.
     */
    private List<X509Certificate> beaServerCertificates = new ArrayList<X509Certificate>();

    /**
     * Defaults equal the PKCS1_1_5 entry of atosAlgoIds; the setters below replace them only with
     * values from that table.
     */
    private String asymmetricSessionKeyAlgorithmJCEJCA = "RSA/ECB/PKCS1Padding";

    private String asymmetricMessageAlgorithmJCEJCA = "RSA/ECB/PKCS1Padding";

    /**
     * Suffix appended to signatureDigestAlgorithm by getDigitalSignatureAlgorithmFullName, giving
     * SHA256withRSA by default.
     */
    private String signatureSchemeJCEJCA = "withRSA";

    private String signatureDigestAlgorithm = "SHA256";

    /**
     * XML Encryption algorithm identifier for AES-256 in CBC mode; unlike the asymmetric settings,
     * its setter stores any value without a table check.
     */
    private String symmetricSubjectEncryption = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";

    /**
     * Maps vendor algorithm ids to JCE names; filled in the constructor with three entries and
     * only read afterwards.
     */
    private Hashtable<String, String> atosAlgoIds = new Hashtable<>();

    private List<CodelistDTO> codelistDTOS;

    /**
     * Used until setJustizVersion is called.
     */
    private JustizVersion justizVersion = JustizVersion.V362;

    private String attachmentHashAlgorithm;

    private RemoteSigningBnotkDTO remoteSigningBnotkDTO;

    private boolean logEncryptionAndDecryptionActive;

    {
        // Raises Jackson's maximum string token length to MAX_BYTES_OF_SINGLE_FILE (280,000,000
        // characters) so JSON carrying very large string values can be parsed; as an instance
        // initializer it sets the final field before the constructor body runs.
        jackson = new ObjectMapper(new JsonFactoryBuilder()
                                              .streamReadConstraints(StreamReadConstraints.builder().maxStringLength(BeaConstants.MAX_BYTES_OF_SINGLE_FILE).build())
                                              .build());
    }

    public BeaToolkitContext() {

        preloadCardCaller = new PreloadCardCaller();
        // Stays null in a headless environment, so the card listener then gets no parent window.
        Frame mCardParent = null;
        if (!GraphicsEnvironment.isHeadless()) {
            mCardParent = new Frame();
            // The icon is best-effort: an IOException while reading it is logged and the frame is
            // used without an icon.
            try (InputStream iconStream = BeaToolkitContext.class.getResourceAsStream("/images/beA.png")) {
                Image image = ImageIO.read(iconStream);
                mCardParent.setIconImage(image);
            } catch (IOException e) {
                log.error(e.toString(), e);
            }
        }
        // Keys are the vendor ids the algorithm setters accept; values are the JCE transformation
        // or signature-scheme suffix each one maps to.
        atosAlgoIds.put("PKCS1_OAEP_256", "RSA/ECB/OAEPPadding");
        atosAlgoIds.put("PKCS1_1_5", "RSA/ECB/PKCS1Padding");
        atosAlgoIds.put("PSS", "withRSAandMGF1");

        // Created after the frame so the listener receives the icon-bearing parent, or null when
        // headless.
        cardListener = PCardListenerFactory.createPCardListener(preloadCardCaller, mCardParent);

        try {
            log.debug("loading clientSecurity.properties");
            try (InputStream is = BeaToolkitContext.class.getResourceAsStream("/clientSecurity.properties")) {
                if (is != null) {
                    props.load(is);
                    // Copied before the lookups below, so entries from the file override
                    // same-named system properties and are where beaServerUrl, devOrigin and
                    // beaServerCertificate can come from.
                    System.getProperties().putAll(props);
                } else {
                    log.warn("could not found clientSecurity.properties");
                }
            }
            // Defaults to true when the key is absent; any value other than a case-insensitive
            // true yields false. If loading the file throws, this line is skipped and the field
            // keeps false.
            this.webSocketSSL = Boolean.valueOf(props.getProperty("webSocketSSL", "true"));

            // Falls back to a built-in test server URL; devOrigin in turn falls back to whichever
            // URL was chosen here.
            this.beaServerUrl = System.getProperty("beaServerUrl", "https://test.bea-brak.de/bea/rest/");
            this.devOrigin = System.getProperty("devOrigin", this.beaServerUrl);
            // Comma-separated list of resource names; for example a.cer,b.cer yields two
            // certificates, added in that order.
            String serverCerts = System.getProperty("beaServerCertificate");
            TransportConfiguration transportConfiguration = AbstractTransportFactory.getTransportFactory().getTransportConfiguration();
            // The proxy provider is set on the shared transport configuration whether or not
            // certificates are configured.
            transportConfiguration.setProxyProvider(new DefaultSelectorProxyProvider());
            SSLCertificateProvider sslcp = transportConfiguration.getSslCertificateProvider();
            if (serverCerts != null) {
                // Runs only when certificates are configured, and before any are added, so the
                // loop's certificates are added after the clear.
                KeyStoreUtils.clear(sslcp.getSslTrustStore());
                for (String serverCert : serverCerts.split(",")) {
                    File resourceAsFile = ResourceHandler.getResourceAsFile(serverCert);

                    // Names that ResourceHandler cannot turn into a file are skipped without a log
                    // entry.
                    if (resourceAsFile != null) {
                        try (InputStream fis = new FileInputStream(resourceAsFile)) {
                            X509Certificate beaServerCertificate = (X509Certificate)CertificateFactory.getInstance("X509").generateCertificate(fis);
                            beaServerCertificates.add(beaServerCertificate);
                            sslcp.addSSLServerCertificate(beaServerCertificate);
                        } catch (GeneralSecurityException e) {
                            log.error("", e);
                            // A certificate parse failure aborts construction with an unchecked
                            // exception instead of being skipped.
                            throw new UndeclaredThrowableException(e);
                        } finally {
                            // Runs after every read attempt, successful or not; a failed delete
                            // only logs a warning.
                            if (!resourceAsFile.delete()) {
                                log.warn("could not delete file: " + resourceAsFile);
                            }
                        }
                    }
                }
            }
            // Stays null if the key is absent or the properties could not be loaded.
            this.signerInstallationDir = props.getProperty("signerInstallationDir");
        } catch (IOException e) {
            // An IOException from the properties file or from a certificate file ends the
            // remaining setup here; fields not yet assigned keep their defaults.
            log.debug("could not load clientSecurity.properties from resources");
        }
    }

    public static BeaToolkitContext getInstance() {
        // The first caller triggers every constructor side effect: properties copied into the
        // system, proxy and trust-store changes on the shared transport, and the card listener.
        if (instance == null) {
            instance = new BeaToolkitContext();
        }
        return instance;
    }

    public static void setInstance(BeaToolkitContext instance) {
        BeaToolkitContext.instance = instance;
    }

    public static String getSecurityProviderName() {
        return BouncyCastleProvider.PROVIDER_NAME;
    }

    public static final Provider getSecurityProvider() {
        String sp = getSecurityProviderName();
        // Yields null when no provider with the BouncyCastle name is registered, for example
        // before insertSecurityProvider has run.
        provider = Security.getProvider(sp);
        return provider;
    }

    public static void insertSecurityProvider() {
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        // Both inserts target position 1, so OCFProvider ends up first and BouncyCastle second; a
        // provider already registered under the same name is not added again or moved.
        Security.insertProviderAt(new OCFProvider(), 1);
    }

    public static void listRegisteredSecurityProviders() {
        Provider[] providers = Security.getProviders();
        for (Provider provider : providers) {
            log.info("Provider: " + provider);
        }
        log.info("----------------------------");
    }

    public static void listSystemProperties() {
        List<String> sysprops = new ArrayList<>();
        for (final Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            sysprops.add(e.getKey() + "=" + e.getValue());
        }
        // Sorting the key=value strings orders the logged dump by key.
        Collections.sort(sysprops);
        StringBuilder sb = new StringBuilder("\n");
        for (String line : sysprops) {
            sb.append(line);
            sb.append('\n');
        }
        sb.append('\n');
        log.info(sb.toString());
    }

    /**
     * Lets BouncyCastle accept ASN.1 integers it would otherwise reject as unsafe.
     *
     * @return always true
     */
    @SuppressWarnings("nls")
    public static boolean removeCryptographyRestrictions() {
        System.setProperty(BOUNCYCASTLE_ASN_1_ALLOW_UNSAFE_INTEGER_FLAG, Boolean.TRUE.toString());
        return true;
    }

    public String getBeaServerUrl() {
        return this.beaServerUrl;
    }

    public void setBeaServerUrl(String beaServerUrl) {
        this.beaServerUrl = beaServerUrl;
    }

    public String getDevOrigin() {
        return devOrigin;
    }

    public void setDevOrigin(String devOrigin) {
        this.devOrigin = devOrigin;
    }

    public String getSignerInstallationDir() {
        return signerInstallationDir;
    }

    public ObjectMapper getJackson() {
        return jackson;
    }

    public PreloadCardCaller getPreloadCardCaller() {
        return preloadCardCaller;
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

    public Charset getDefaultEncoding() {
        return StandardCharsets.UTF_8;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public List<X509Certificate> getBeaServerCertificates() {
        return beaServerCertificates;
    }

    public X509Certificate getBeaServerCertificate() {
        // First configured certificate, or null when none was configured.
        return beaServerCertificates.isEmpty() ? null : beaServerCertificates.get(0);
    }

    public KeyStore createServerTrustStore() throws Exception {
        KeyStore trustStore = KeyStore.getInstance("jks");
        // load(null, null) initialises an empty in-memory store; entries cannot be set before it.
        trustStore.load(null, null);

        for (int i = 0; i < beaServerCertificates.size(); i++) {
            // Aliases follow list order: alias0, alias1 and so on; an empty list gives an empty
            // store.
            trustStore.setCertificateEntry("alias" + i, beaServerCertificates.get(i));
        }

        return trustStore;
    }

    public SSLContext createSslContext() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust anchors are exactly the configured server certificates, not the JVM's default
            // trust store.
            trustManagerFactory.init(createServerTrustStore());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // createKeyManagers returns null when mTLS is off, and that null is passed to init as
            // is; each context gets its own SecureRandom.
            sslContext.init(createKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            return sslContext;
        }catch (Exception e) {
            throw new RuntimeException("failed to create sslContext", e);
        }
    }

    /**
     * Keystore loading and factory errors escape without a throws clause; createSslContext's catch
     * wraps them.
     */
    @SneakyThrows
    private KeyManager[] createKeyManagers()  {
        String keyStorePath = System.getProperty("javax.net.ssl.keyStore");
        // no keystore configured -> mTLS is disabled
        if(keyStorePath == null || System.getProperty("javax.net.ssl.keyStorePassword") == null){
            log.info("MTLS is disabled.");
            return null;
        }

        // PKCS12 is used when javax.net.ssl.keyStoreType is unset.
        String keyStoreType = System.getProperty("javax.net.ssl.keyStoreType", "PKCS12");
        KeyStore keyStore;
        keyStore = KeyStore.getInstance(keyStoreType);
        // The same password unlocks the store and recovers its private keys in the factory below.
        char[] keystorePass = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        try (FileInputStream fis = new FileInputStream(keyStorePath)) {
            keyStore.load(fis, keystorePass);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, keystorePass);
        Arrays.fill(keystorePass, ' '); // deletes password data
        log.info("MTLS is enabled with the keyStore '{}'.", keyStorePath);
        return keyManagerFactory.getKeyManagers();
    }

    public String getAsymmetricSessionKeyAlgorithmJCEJCA() {
        return asymmetricSessionKeyAlgorithmJCEJCA;
    }

    public void setAsymmetricSessionKeyAlgorithmJCEJCA(String atosAsymmetricSessionKeyAlgorithm) {
        // Takes a vendor id, not a JCE name: PKCS1_OAEP_256 stores RSA/ECB/OAEPPadding, while an
        // unknown id throws and leaves the current value unchanged.
        if (!atosAlgoIds.containsKey(atosAsymmetricSessionKeyAlgorithm)) {
            throw new IllegalArgumentException("Unknown Id: " + atosAsymmetricSessionKeyAlgorithm);
        }
        asymmetricSessionKeyAlgorithmJCEJCA = atosAlgoIds.get(atosAsymmetricSessionKeyAlgorithm);
    }

    public String getAsymmetricMessageAlgorithmJCEJCA() {
        return asymmetricMessageAlgorithmJCEJCA;
    }

    public void setAsymmetricMessageAlgorithmJCEJCA(String atosAsymmetricMessageAlgorithm) {
        // Same lookup as the session-key setter; for example PKCS1_1_5 stores
        // RSA/ECB/PKCS1Padding.
        if (!atosAlgoIds.containsKey(atosAsymmetricMessageAlgorithm)) {
            throw new IllegalArgumentException("Unknown Id: " + atosAsymmetricMessageAlgorithm);
        }
        asymmetricMessageAlgorithmJCEJCA = atosAlgoIds.get(atosAsymmetricMessageAlgorithm);
    }

    public String getSignatureSchemeJCEJCA() {
        return signatureSchemeJCEJCA;
    }

    public void setSignatureSchemeJCEJCA(String atosSignatureScheme) {
        // Stores the table value as the signature suffix; for example PSS becomes withRSAandMGF1.
        if (!atosAlgoIds.containsKey(atosSignatureScheme)) {
            throw new IllegalArgumentException("Unknown Id: " + atosSignatureScheme);
        }
        signatureSchemeJCEJCA = atosAlgoIds.get(atosSignatureScheme);
    }

    public String getSymmetricSubjectEncryption() {
        return symmetricSubjectEncryption;
    }

    public void setSymmetricSubjectEncryption(String symmetricSubjectEncryption) {
        this.symmetricSubjectEncryption = symmetricSubjectEncryption;
    }

    public JustizVersion getJustizVersion() {
        return justizVersion;
    }

    /**
     * Takes the DTO's version type and converts it by semantic version; a null argument, or a
     * version that fromSemver rejects with IllegalArgumentException, falls back to
     * MAX_JUSTIZ_VERSION.
     */
    public void setJustizVersion(de.brak.bea.application.dto.common.JustizVersion xJusticeVersion) {
        log.info("AuthConfigurationDTO.getXJusticeVersion(): {}", xJusticeVersion);
        try {
            if(xJusticeVersion != null) {
                this.justizVersion = JustizVersion.fromSemver(xJusticeVersion.getSemanticVersion());
            }else {
                this.justizVersion = JustizVersion.MAX_JUSTIZ_VERSION;
            }
        }catch (IllegalArgumentException e) {
            this.justizVersion = JustizVersion.MAX_JUSTIZ_VERSION;
        }
        log.info("JustizVersion: {}", this.justizVersion);
    }

    public ManufacturerConfigDTO getBeAManufacturerConfig() {
        return beAManufacturerConfig;
    }

    public void setBeAManufacturerConfig(ManufacturerConfigDTO beAManufacturerConfig) {
        this.beAManufacturerConfig = beAManufacturerConfig;
    }

    public ManufacturerConfigDTO getBeAClientManufacturerConfig() {
        return beAClientManufacturerConfig;
    }

    public void setBeAClientManufacturerConfig(ManufacturerConfigDTO beAClientManufacturerConfig) {
        this.beAClientManufacturerConfig = beAClientManufacturerConfig;
    }

    public ManufacturerConfigDTO[] getKswManufacturerConfig() {
        return kswManufacturerConfig;
    }

    public void setKswManufacturerConfig(ManufacturerConfigDTO[] kswManufacturerConfig) {
        this.kswManufacturerConfig = kswManufacturerConfig;
    }

    public List<CodelistDTO> getCodelistDTOS() {
        return codelistDTOS;
    }

    public void setCodelistDTOS(List<CodelistDTO> codelistDTOS) {
        this.codelistDTOS = codelistDTOS;
    }

    public String getAttachmentHashAlgorithm() {
        return attachmentHashAlgorithm;
    }

    public void setAttachmentHashAlgorithm(String algorithmForAttachment) {
        this.attachmentHashAlgorithm = algorithmForAttachment;
    }

    public RemoteSigningBnotkDTO getRemoteSigningBnotkDTO() {
        return remoteSigningBnotkDTO;
    }

    public void setRemoteSigningBnotkDTO(RemoteSigningBnotkDTO remoteSigningBnotkDTO) {
        this.remoteSigningBnotkDTO = remoteSigningBnotkDTO;
    }

    public boolean isLogEncryptionAndDecryptionActive() {
        return logEncryptionAndDecryptionActive;
    }

    public void setLogEncryptionAndDecryptionActive(boolean logEncryptionAndDecryptionActive) {
        this.logEncryptionAndDecryptionActive = logEncryptionAndDecryptionActive;
    }

    public String getSignatureDigestAlgorithm() {
        return signatureDigestAlgorithm;
    }

    public void setSignatureDigestAlgorithm(String signatureDigestAlgorithm) {
        this.signatureDigestAlgorithm = signatureDigestAlgorithm;
    }

    public String getDigitalSignatureAlgorithmFullName() {
        // Concatenates digest and scheme: SHA256withRSA with the defaults, SHA256withRSAandMGF1
        // after setSignatureSchemeJCEJCA("PSS").
        return getSignatureDigestAlgorithm() + getSignatureSchemeJCEJCA();
    }
}

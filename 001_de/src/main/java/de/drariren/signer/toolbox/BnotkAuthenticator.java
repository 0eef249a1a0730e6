/*
 * Logs in to a remote signing service over TLS with client authentication and turns each signing
 * key offered there into a BnotkSigner. The constructor builds a TLSv1.2 context from the client
 * keystore and the configured trusted certificates. authenticate then logs in through the identity
 * provider, lists the keys at the key manager URL and wraps each one. A static initializer
 * registers a delegate JCE provider for the whole JVM before any instance exists.
 */
package de.drariren.signer.toolbox;

import de.brak.bea.application.dto.rest.RemoteSigningBnotkDTO;
import de.drariren.mcard.jce.sig.delegate.JCEDelegateMCardBCProvider;
import de.drariren.signer.toolbox.exceptions.RemoteSignerKeysNotAvailableException;
import de.drariren.signer.toolbox.remotesigning.IdProvider;
import de.drariren.signer.toolbox.remotesigning.RemoteSignatureKey;
import de.drariren.signer.toolbox.remotesigning.RemoteSigner;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import lombok.SneakyThrows;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

public class BnotkAuthenticator
{

  private final RemoteSigningBnotkDTO config;

  private final SSLContext sslContext;

  private final Logger log = LogManager.getLogger(getClass());

  private static final Provider tlsProvider;

  /**
   * Runs once per class load: the delegate provider backs the JSSE provider used for TLS and is
   * also inserted at position 1, which gives it top priority in every provider lookup in the JVM.
   */
  static
  {
    JCEDelegateMCardBCProvider delegateProvider = new JCEDelegateMCardBCProvider();
    tlsProvider = new BouncyCastleJsseProvider(false, delegateProvider);
    Security.insertProviderAt(delegateProvider, 1);
  }


  public BnotkAuthenticator(RemoteSigningBnotkDTO config,
                            KeyStore keyStore)
  {
    Objects.requireNonNull(config, "The parameter 'config' must not be null");
    // A disabled configuration is rejected with AssertionError, so an instance exists only for
    // enabled configurations and config is never null afterwards.
    if (config.isEnabled())
    {
      this.config = config;
      sslContext = sslContext(keyStore);
    }
    else
    {
      throw new AssertionError("Remote signing is disabled by configuration.");
    }
  }


  @SneakyThrows
  public List<BnotkSigner> authenticate()
  {
    IdProvider idProvider = new IdProvider(config.getIdPUrl().toURI());
    final RemoteSigner remoteSigner = idProvider.loginForRemoteSignature(sslContext,
                                                                         config.getSigningUrl().toURI());
    List<RemoteSignatureKey> keys = fetchSigningKeys(remoteSigner);
    return keys.stream()
               .filter(Objects::nonNull)
               .map(key -> new BnotkSigner(remoteSigner, key))
               .collect(Collectors.toList());
  }


  @SneakyThrows
  private List<RemoteSignatureKey> fetchSigningKeys(RemoteSigner remoteSigner)
  {
    List<RemoteSignatureKey> list = remoteSigner.listKeys(config.getKeyManagerUrl().toURI());
    // The guard skips the loop when debug logging is off; a null entry is logged as "null key"
    // rather than dereferenced.
    if (log.isDebugEnabled())
    {
      for (int i = 0; i < list.size(); i++)
      {
        RemoteSignatureKey key = list.get(i);
        log.debug("key[{}]: {}",
                  i,
                  key != null ? key.getCertificate().getSubjectDN() : "null key");
      }
    }
    // An empty list raises RemoteSignerKeysNotAvailableException, so authenticate never receives
    // an empty key list from here.
    if (list.isEmpty())
    {
      log.warn("No remote signing keys found. Expected at least one.");
      throw new RemoteSignerKeysNotAvailableException("No remote signing keys found. Expected at least one.");
    }
    return list;
  }


  @SneakyThrows
  private SSLContext sslContext(KeyStore keyStore)
  {
    // setup keyManager from keystore
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    // The key manager reads the client keys from the keystore with a null password.
    kmf.init(keyStore, null);

    // setup our SSLcontext
    SSLContext sslCtx = SSLContext.getInstance("TLSv1.2", tlsProvider);
    // The key managers present the client certificate. trustManagers may return null, in which
    // case SSLContext falls back to the default trust managers; the null random source likewise
    // selects the default one.
    sslCtx.init(kmf.getKeyManagers(), trustManagers(), null);
    return sslCtx;
  }


  @SneakyThrows
  private TrustManager[] trustManagers()
  {
    final TrustManager[] trustManagers;
    Objects.requireNonNull(config.getTrustedCertificates(), "trustedCertificates must not be null");
    // For a non-empty list, the certificates go into a fresh in-memory PKCS12 store, which
    // load(null, null) must initialize before entries can be added.
    if (!config.getTrustedCertificates().isEmpty())
    {
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
      KeyStore truststore = KeyStore.getInstance("PKCS12");
      truststore.load(null, null);

      config.getTrustedCertificates().forEach(trustedCertificate -> addCertificateToTrustStore(certificateFactory,
                                                                                               trustedCertificate,
                                                                                               truststore));

      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(truststore);
      return tmf.getTrustManagers();
    }
    else
    {
      trustManagers = null;
    }
    return trustManagers;
  }


  @SneakyThrows
  private void addCertificateToTrustStore(final CertificateFactory certificateFactory,
                                          final byte[] trustedCertificate,
                                          final KeyStore truststore)
  {
    Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(trustedCertificate));
    // each certificate needs its own alias, otherwise earlier entries are overwritten
    truststore.setCertificateEntry("trustedCertificate" + truststore.size(), certificate);
  }

}

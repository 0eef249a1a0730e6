/*
 * Logs a user in through challenge-response: it starts a CRAM session at the payload's address,
 * chooses the signing material, signs the server challenge as CMS and sends it back. It returns
 * the session id together with the signing certificate. The signing material comes from the
 * payload if given, otherwise from a PKCS12 key store file if one exists, otherwise from a
 * selection dialog. Every failure after the session has started leaves as KSWToolkitException; a
 * malformed address fails earlier in URI.create with IllegalArgumentException.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.dalrefen.basecard.common.crypto.Algorithm;
import de.dalrefen.basecard.common.crypto.UsageRelated;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.crypto.worker.SoftTokenWorker;
import de.drariren.bea.beaToolkit.oidc.CramAuthenticationService;
import de.drariren.bea.beaToolkit.oidc.model.CramSessionData;
import de.drariren.bea.beaToolkit.oidc.model.CreateCramSessionResponse;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.LoginUserPayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;
import de.drariren.signer.toolbox.BnotkContentSigner;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

/**
 * Action for logging in a user via CRAM authentication.
 */
public class LoginUserOIDC extends KSWAction<LoginUserPayload, CramSessionData>
{

  private final static Logger LOG = LogManager.getLogger(LoginUserOIDC.class);

  @Override
  protected Class<? extends LoginUserPayload> getPayloadClass()
  {
    return LoginUserPayload.class;
  }

  @Override
  public CramSessionData executeAction() throws KSWToolkitException
  {
    final URI cramEndpointUri = URI.create(payload.getAddress());
    final CramAuthenticationService cramAuthenticationService = CramAuthenticationService.newInstance(cramEndpointUri);
    // The session must be started first because both the challenge to sign and the id used in the
    // update come from this response.
    final CreateCramSessionResponse initCramResponse = cramAuthenticationService.startCramAuthentication();
    final String cramSessionId = initCramResponse.id();

    LocalCryptoInformation cryptoInformation;
    // Selection order: explicit crypto information, then an existing key store file, then the
    // dialog; a file reference that does not exist falls through to the dialog.
    if (Objects.isNull(payload.getLocalCryptoInformation()))
    {
      if (payload.getKeyStoreFile() != null && payload.getKeyStoreFile().exists())
      {
        LOG.info("Starting CRAM using software token");
        cryptoInformation = getCryptoInformationForSoftwareToken();
      }
      else
      {
        cryptoInformation = getCryptoInformationForSmartcard();
      }
    }
    else
    {
      cryptoInformation = payload.getLocalCryptoInformation();
    }

    final byte[] signedChallenge = signChallenge(initCramResponse.challenge(), cryptoInformation);
    cramAuthenticationService.updateCramAuthentication(cramSessionId, signedChallenge);

    // Read under the sign alias, so the returned certificate is the one that signed the challenge.
    final X509Certificate authCertificate = cryptoInformation.getCipherWorker()
                                                             .getCertificate(cryptoInformation.getSignAlias());
    return new CramSessionData(cramSessionId, authCertificate);
  }

  /**
   * Only an OK result yields crypto information. Cancel or close becomes CANCELLED_BY_USER, and
   * any other dialog reason is reported with the IO_EXCEPTION code.
   */
  private LocalCryptoInformation getCryptoInformationForSmartcard() throws KSWToolkitException
  {
    final String sessionId = "";
    LOG.info("Starting CRAM using smartcard/software token with dialog");

    DialogResult result = DialogFactory.getInstance()
                                       .showCryptoSelectionDialog(CalledFromActionEnum.LOGIN_USER, sessionId, true);

    if (result.getReason() == DialogResult.Reason.CMD_OK)
    {
      //OK was pressed
      return (LocalCryptoInformation) result.getResult();
    }
    if (result.getReason() == DialogResult.Reason.CMD_CANCEL)
    {
      //or Cancel/Close
      LOG.error(KSWToolkitErrorCode.CANCELLED_BY_USER.getErrorMessage());
      throw new KSWToolkitException(KSWToolkitErrorCode.CANCELLED_BY_USER);
    }

    LOG.error(KSWToolkitErrorCode.IO_EXCEPTION.getErrorMessage());
    throw new KSWToolkitException(KSWToolkitErrorCode.IO_EXCEPTION);
  }

  /**
   * Loads the key store file as PKCS12 using the payload password, and gives the worker the same
   * password for later key access. One key alias serves for both decryption and signing.
   */
  private LocalCryptoInformation getCryptoInformationForSoftwareToken() throws KSWToolkitException
  {
    try
    {
      final LocalCryptoInformation cryptoInformation = new LocalCryptoInformation();
      final SoftTokenWorker worker = new SoftTokenWorker();
      final KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (final FileInputStream is = new FileInputStream(payload.getKeyStoreFile()))
      {
        keyStore.load(is, payload.getPasswd());
      }
      ((CipherWorker) worker).setKeyStore(keyStore);
      ((CipherWorker) worker).setPassword(payload.getPasswd());
      // extract alias
      String alias = null;
      final Enumeration<String> aliases = keyStore.aliases();
      // Certificate-only entries are skipped, and the last key entry in enumeration order wins.
      // With aliases "a" (certificate only), "k1" (key) and "k2" (key), the alias becomes "k2";
      // that order depends on the KeyStore implementation.
      while (aliases.hasMoreElements())
      {
        String aliasTmp = aliases.nextElement();
        if (keyStore.isKeyEntry(aliasTmp))
        {
          // take the last key alias
          alias = aliasTmp;
        }
      }
      if (alias == null)
      {
        LOG.info("Couldn't find key for session key decryption in given keystore");
        // This exception is not in the catch list below, so it leaves unchanged instead of
        // becoming IO_EXCEPTION.
        throw new KSWToolkitException(KSWToolkitErrorCode.USER_TOKEN_INVALID_KEYSTORE);
      }
      LOG.info("Found alias: {}", alias);
      // set infos
      cryptoInformation.setCipherWorker((CipherWorker) worker);
      // Marking the token as non-smartcard sends signChallenge down the JCA signer path.
      cryptoInformation.setSmartcard(false);
      cryptoInformation.setCryptoAlias(alias);
      cryptoInformation.setSignAlias(alias);
      return cryptoInformation;
    }
    catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException e)
    {
      LOG.error(KSWToolkitErrorCode.IO_EXCEPTION.getErrorMessage(), e);
      throw new KSWToolkitException(KSWToolkitErrorCode.IO_EXCEPTION);
    }
  }

  /**
   * Signs the challenge with the key and certificate stored under the sign alias and returns the
   * DER-encoded CMS signed data. Any exception, including a failed key cast, is reported as
   * AUTHENTICATION_EXCEPTION.
   */
  private byte[] signChallenge(byte[] challenge, LocalCryptoInformation cryptoInformation) throws KSWToolkitException
  {
    try
    {
      final X509Certificate sigCert = cryptoInformation.getCipherWorker().getCertificate(cryptoInformation.getSignAlias());
      final PrivateKey sigKey = (PrivateKey) cryptoInformation.getCipherWorker()
                                                                       .getKeyStore()
                                                                       .getKey(cryptoInformation.getSignAlias(),
                                                                               cryptoInformation.getCipherWorker()
                                                                                                       .getPassword());
      // extract security provider and signature algorithm from BEA
      String signatureProvider = BeaToolkitContext.getSecurityProviderName();
      String algorithm = BeaToolkitContext.getInstance().getDigitalSignatureAlgorithmFullName();
      LOG.info("Calling Signature.getInstance with algorithm {}", algorithm);

      // Create the content signer, using the OCF provider for smartcards
      ContentSigner contentSigner;
      // For smartcards the provider name is replaced by "OCF". The key's supported algorithms for
      // authentication and signature are logged before signing, and the key must be an
      // OCFPrivateKey for that logging to work.
      if (cryptoInformation.isSmartcard())
      {
        signatureProvider = "OCF";
        dump(sigKey, UsageRelated.Usage.AUTHENTICATION);
        dump(sigKey, UsageRelated.Usage.SIGNATURE);
        contentSigner = new BnotkContentSigner(sigKey, algorithm, signatureProvider);

      }
      else
      {
        // Software keys are signed through the JCA builder with the provider name taken from the
        // toolkit context.
        contentSigner = new JcaContentSignerBuilder(algorithm).setProvider(signatureProvider).build(sigKey);
      }

      final CMSTypedData cmsData = new CMSProcessableByteArray(challenge);
      final Store certs = new JcaCertStore(Collections.singletonList(sigCert));
      final CMSSignedDataGenerator cmsGenerator = new CMSSignedDataGenerator();
      // The signer info references sigCert, and the same certificate is also embedded in the CMS
      // structure.
      cmsGenerator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(contentSigner,
                                                                                                                                     sigCert));
      cmsGenerator.addCertificates(certs);

      // Passing false produces a detached signature, so the challenge bytes themselves are not
      // embedded and the verifier must supply them.
      final CMSSignedData cms = cmsGenerator.generate(cmsData, false);
      byte[] signedMessage = cms.getEncoded();

      logger.info("Signature creation is finished");

      return signedMessage;
    }
    catch (Exception e)
    {
      LOG.error("Exception signing the challenge for cram authentication", e);
      throw new KSWToolkitException(KSWToolkitErrorCode.AUTHENTICATION_EXCEPTION);
    }
  }

  /**
   * Debug output only: lists the name and alternative name of each algorithm the smartcard key
   * offers for the given usage.
   */
  private void dump(PrivateKey sigKey, UsageRelated.Usage usage)
  {
    List<Algorithm<OCFPrivateKey, ?>> algorithms = ((OCFPrivateKey) sigKey).getAlgorithms(usage);
    LOG.debug("algorithms: " + usage);
    for ( Algorithm<OCFPrivateKey, ?> algorithm : algorithms )
    {
      LOG.debug("  - " + algorithm.getAlgorithmName() + ", " + algorithm.getAlternativeAlgorithmName());
    }
  }

}

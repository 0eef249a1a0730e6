package de.drariren.signer.toolbox;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import lombok.NonNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;

/**
 * Base implementation for sign operations
 */
public abstract class AbstractSign implements Sign
{

  /**
   * Logger
   */
  private static final Logger LOG = LogManager.getLogger(AbstractSign.class.getName());


  /**
   * Application frame
   */
  private final JFrame parent;


  /**
   * Create new dummy frame
   */
  public AbstractSign()
  {
    // only create frame when not running headless
    if (!Utilities.IS_RUNNING_HEADLESS)
    {
      // Only built when not headless, because creating a JFrame in a headless JVM throws
      // HeadlessException.
      parent = new JFrame();
      // set icon
      final URL url = AbstractSign.class.getClassLoader().getResource("signer.png");
      // If signer.png is not on the classpath, the frame keeps the default icon.
      if (url != null)
      {
        final ImageIcon ii = new ImageIcon(url);
        final java.awt.Image icon = ii.getImage();
        parent.setIconImage(icon);
      }
    }
    else
    {
      // parent is final, so both branches must assign it; null makes dispose() a no-op.
      parent = null;
    }
  }


  /**
   * Create new Sign-Object
   * 
   * @param parent parent frame
   */
  public AbstractSign(JFrame parent)
  {
    this.parent = parent;
  }


  protected boolean transactionStarted = false;


  @Override
  public abstract void quit();


  @Override
  public abstract void reset();


  /**
   * add signing-certificate-v2-attribute to given SignerInfoGenerator
   * 
   * @param signerInfoGenerator generator which should get a signing-certificate-v2 attribute
   * @param signerCertChain signer-certificate-chain
   */
  public static void addSigningCertificateV2(JcaSignerInfoGeneratorBuilder signerInfoGenerator,
                                             Certificate[] signerCertChain)
  {
    // Throws IllegalArgumentException for a null or empty chain; returns null if encoding or
    // SHA-256 lookup failed.
    final Attribute essCertIDv2Attribute = AbstractSign.createSigningCertificateV2(signerCertChain);

    // On null the builder is left unchanged, so the signature carries no signing-certificate-v2
    // attribute.
    if (essCertIDv2Attribute != null)
    {
      final ASN1EncodableVector v = new ASN1EncodableVector();
      v.add(essCertIDv2Attribute);
      final AttributeTable attributeTable = new AttributeTable(v);
      // The default generator adds its standard signed attributes alongside the table given here.
      final CMSAttributeTableGenerator cmsAttributeTableGenerator = new DefaultSignedAttributeTableGenerator(attributeTable);
      signerInfoGenerator.setSignedAttributeGenerator(cmsAttributeTableGenerator);
    }
  }


  /**
   * Creates the SigningCertificateV2-Attribute from the certificates in the certificate chain.
   * Throws IllegalArgumentException if the certificate chain is null or empty. Returns null if a
   * CertificateEncodingException or NoSuchAlgorithmException occurred.
   * 
   * @param x509cert chain of X509-Certificate.
   * @return new Attribute of SigningCertificateV2
   */
  public static Attribute createSigningCertificateV2(Certificate... x509cert)
  {
    if ((x509cert == null) || (x509cert.length == 0))
    {
      throw new IllegalArgumentException("Certificate chain null or empty.");
    }

    final String digestAlgorithmName = "SHA256";
    // must map to digestAlgorithmName
    final AlgorithmIdentifier digestAlgorithmIdentifier = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
    try
    {
      // One instance serves the whole chain: digest() resets it after each certificate.
      final MessageDigest md = MessageDigest.getInstance(digestAlgorithmName);
      final ESSCertIDv2[] essCertIds = new ESSCertIDv2[x509cert.length];
      X509Certificate x509Certificate;
      for (int i = 0; i < x509cert.length; i++)
      {
        // Entries that are not X509Certificate are skipped and their array slot stays unset.
        if (x509cert[i] instanceof X509Certificate)
        {
          x509Certificate = (X509Certificate)x509cert[i];
          final byte[] cert = x509Certificate.getEncoded();
          final byte[] digest = md.digest(cert);
          essCertIds[i] = new ESSCertIDv2(digestAlgorithmIdentifier, digest);
        }
      }
      // ESSCertIDs keep chain order, so the first one identifies the signer certificate.
      final SigningCertificateV2 signingCertificateV2 = new SigningCertificateV2(essCertIds);
      return new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(signingCertificateV2));
    }
    catch (final CertificateEncodingException e)
    {
      LOG.debug(e.getMessage());
    }
    catch (final NoSuchAlgorithmException e)
    {
      LOG.debug(e.getMessage());
    }
    // Reached only after a caught exception.
    return null;
  }


  /**
   * Dispose parent-frame
   */
  protected void dispose()
  {
    if (parent != null)
    {
      parent.dispose();
    }
  }


  /**
   * Signs given file as CAdES and returns the pkcs7 file, which is deleted on JVM exit.
   * Authorization depends on the signer implementation. The file name with suffix '.p7s' is
   * returned. If that name is reserved, an incremental counter is used to avoid conflicts with
   * the reserved file names.
   *
   * @param tbsFile file to sign.
   * @return .p7s signature file.
   */
  @Override
  public File sign(File tbsFile, Set<String> reservedSignatureFilenames)
  {
    try (FileInputStream fin = new FileInputStream(tbsFile);
         InputStream pkcs7 = signQualifiedCAdES(fin))
    {
      final Path signatureFilePath = getSignatureFilePath(tbsFile,
                                                          reservedSignatureFilenames);
      final File signatureFile = signatureFilePath.toFile();
      // Registered before the copy, so even a partly written file is removed when the JVM exits.
      signatureFile.deleteOnExit();

      // An existing file of the same name that is not in the reserved set is overwritten.
      java.nio.file.Files.copy(pkcs7, signatureFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return signatureFile;
    }
    catch (final Exception ex)
    {
      // Every failure, including those from signQualifiedCAdES, is rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }

  static @NonNull Path getSignatureFilePath(@NonNull File tbsFile, @NonNull Set<String> reservedSignatureFilenames)
  {
    // getParent() is null for a bare file name; getPath then resolves against the working
    // directory.
    var parentDirectory = tbsFile.toPath().getParent();
    var suggestedSignatureFilename = tbsFile.getName() + ".p7s";

    if (reservedSignatureFilenames.contains(suggestedSignatureFilename))
    {
      int counter = 1;
      do
      {
        // Example: for "a.pdf" the tries are "a.pdf_01.p7s", "a.pdf_02.p7s"; past 99 the counter
        // simply gets three digits.
        suggestedSignatureFilename = "%s%s%02d%s".formatted(tbsFile.getName(),
                                                            "_",
                                                            counter,
                                                            ".p7s");
        counter++;
      }
      while (reservedSignatureFilenames.contains(suggestedSignatureFilename));
    }

    // The chosen name is not added to reservedSignatureFilenames.
    return getPath(suggestedSignatureFilename, parentDirectory);
  }

  private static @NonNull Path getPath(@NonNull String filename, Path parent)
  {
    return parent != null
           ? parent.resolve(filename)
           : Path.of(filename);
  }


  /**
   * Initiates signing of each file in the list and returns the list of signature files.
   * 
   * @param files the list of files to be signed
   * 
   * @return the signature files
   */
  @Override
  public List<File> signBulk(List<File> files, Set<String> reservedSignatureFilenames)
  {
    // Files are signed one after another in list order; the first failure stops the rest, and
    // signature files already written remain until JVM exit.
    return files.stream().map(file -> sign(file, reservedSignatureFilenames)).toList();

  }

}

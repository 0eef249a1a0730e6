package de.drariren.signer.toolbox;

import java.io.File;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

/**
 * Interface definition for the sign operations
 */
public interface Sign
{

  /**
   * Sign the data stream
   *
   * @param tbs data stream
   * @return signature stream
   */
  public InputStream signQualifiedCAdES(InputStream tbs) throws Exception;

  /**
   * Writes a .p7s signature beside tbsFile; names in reservedSignatureFilenames are never used for
   * the result.
   */
  public File sign(File tbsFile, Set<String> reservedSignatureFilenames);

  /**
   * Reset attributes, cancels transactions
   */
  public void reset();


  /**
   * Quit Sign-object
   */
  public void quit();


  /**
   * Signing-Certificate
   *
   * @return X509-Certificate
   */
  public X509Certificate signingCertificate();

  /**
   * Initiates signing of each file in the list and returns the list of signature files.
   *
   * @param files the list of files to be signed
   * @return the signature files
   */
  public List<File> signBulk(List<File> files, Set<String> reservedSignatureFilenames);
}

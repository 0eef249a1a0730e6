package de.drariren.bea.kswtoolkit.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Util-class to validate the configuration
 */
public class ConfigurationValidator
{

  /**
   * Only static checks live here, so instances are never needed.
   */
  private ConfigurationValidator()
  {
  }

  /**
   * The parameter <code>asymmetricMessageAlgorithm</code> is checked.
   * @throws IllegalArgumentException is thrown for not set parameter
   */
  public static void checkAsymmetricMessageAlgorithm(final String asymmetricMessageAlgorithm)
  {
    // isBlank rejects null, "" and whitespace-only values such as "  ", so a key present but left
    // empty fails the same way as a missing one. Only presence is checked, not whether the name is
    // a known algorithm.
    if (StringUtils.isBlank(asymmetricMessageAlgorithm))
    {
      throw new IllegalArgumentException("Missing parameter in configuration: asymmetricMessageAlgorithm");
    }
  }

  /**
   * The parameter <code>asymmetricSessionKeyAlgorithm</code> is checked.
   * @throws IllegalArgumentException is thrown for not set parameter
   */
  public static void checkAsymmetricSessionKeyAlgorithm(final String asymmetricSessionKeyAlgorithm)
  {
    if (StringUtils.isBlank(asymmetricSessionKeyAlgorithm))
    {
      throw new IllegalArgumentException("Missing parameter in configuration: asymmetricSessionKeyAlgorithm");
    }
  }

  /**
   * The parameter <code>signatureScheme</code> is checked.
   * @throws IllegalArgumentException is thrown for not set parameter
   */
  public static void checkSignatureScheme(final String signatureScheme)
  {
    if (StringUtils.isBlank(signatureScheme))
    {
      throw new IllegalArgumentException("Missing parameter in configuration: signatureScheme");
    }
  }

  /**
   * The parameter <code>symmetricAuthentEncryption</code> is checked.
   * @throws IllegalArgumentException is thrown for not set parameter
   */
  public static void checkSymmetricAuthentEncryption(final String symmetricAuthentEncryption)
  {
    if (StringUtils.isBlank(symmetricAuthentEncryption))
    {
      throw new IllegalArgumentException("Missing parameter in configuration: symmetricAuthentEncryption");
    }
  }

  /**
   * The parameter <code>sigAlgorithm</code> is checked.
   * @throws IllegalArgumentException is thrown for not set parameter
   */
  public static void checkSignatureDigestAlgorithm(final String sigAlgorithm)
  {
    // The message names the configuration key sigAlgorithm, not the method name.
    if (StringUtils.isBlank(sigAlgorithm))
    {
      throw new IllegalArgumentException("Missing parameter in configuration: sigAlgorithm");
    }
  }

}

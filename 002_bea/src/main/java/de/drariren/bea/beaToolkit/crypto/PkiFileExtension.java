package de.drariren.bea.beaToolkit.crypto;

import com.google.common.collect.Maps;
import com.google.errorprone.annotations.Immutable;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * An enumeration of file extensions as they relate to known PKI file formats.
 */
@Immutable
public enum PkiFileExtension
{

  CRT("crt", null),
  CER("cer", null),
  JKS("jks", KeyStoreType.JKS),
  P12("p12", KeyStoreType.PKCS12),
  PFX("pfx", KeyStoreType.PKCS12);

  /**
   * Keys are lowercased with the root locale, so lookups do not depend on the default locale.
   * uniqueIndex fails class initialisation if two constants share an extension.
   */
  private static final Map<String, PkiFileExtension> EXTENSION_MAP =
    Maps.uniqueIndex(Arrays.asList(PkiFileExtension.values()), pfe -> StringUtils.toRootLowerCase(pfe.getFileExtension()));

  /**
   * The actual file extension, taken directly from the file name without interpreting the dot.
   */
  @Nonnull
  private final String fileExtension;

  /**
   * In case, this PKI file extension indicates a key store, this member specifies the type. Otherwise, it is
   * {@code null}.
   */
  @Nullable
  private final KeyStoreType keyStoreType;

  /**
   * @return {@code true} if this extension indicates a key store, {@code false} otherwise.
   */
  public boolean isKeyStore()
  {
    // CRT and CER hold certificates only, so they report false.
    return keyStoreType != null;
  }

  /**
   * Takes a file extension, matches it against one of the known PKI file extensions (insensitive to case), and
   * retrieves the associated PkiFileExtension object. This method does not interpret the dot at the start of the
   * extension. Rather, use it by stripping the file extension directly from the file's name like so:<br>
   * <code>
   * final String pkiExtensionString = FilenameUtils.getExtension(bean.getPkiFile().getSourceFileName());
   * final Optional&lt;PkiFileExtension&gt; pkiExtension = PkiFileExtension.byFileExtension(pkiExtensionString);
   * </code>
   *
   * @param extension
   *          A file name extension, possibly ignoring case, which must not contain the leading dot.
   * @return The PkiFileExtension object matching the extension string, or an empty {@link Optional} if the given
   *         extension is not associated with any PkiFileExtension.
   */
  @Nonnull
  public static Optional<PkiFileExtension> byFileExtension(@Nullable final String extension)
  {
    final String lowerCaseExtension = StringUtils.toRootLowerCase(extension);
    // A null or unknown extension yields an empty Optional. An extension that still includes its
    // leading dot does not match.
    return Optional.ofNullable(EXTENSION_MAP.get(lowerCaseExtension));
  }

  @Nonnull
  public String getFileExtension()
  {
    return fileExtension;
  }

  @Nullable
  public KeyStoreType getKeyStoreType()
  {
    return keyStoreType;
  }

  PkiFileExtension(@Nonnull String fileExtension, @Nullable final KeyStoreType keyStoreType)
  {
    // The explicit check enforces @Nonnull during enum construction.
    if (fileExtension == null)
    {
      throw new NullPointerException("fileExtension is marked non-null but is null");
    }
    this.fileExtension = fileExtension;
    this.keyStoreType = keyStoreType;
  }
}

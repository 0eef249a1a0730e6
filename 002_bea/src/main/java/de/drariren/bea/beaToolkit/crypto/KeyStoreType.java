package de.drariren.bea.beaToolkit.crypto;

import com.google.errorprone.annotations.Immutable;

/**
 * An enumeration of key store types, which are known to the BeA Toolkit
 */
@Immutable
public enum KeyStoreType
{

  /**
   * Identifiers match the standard Java key store type names.
   */
  PKCS12("PKCS12"),
  JKS("JKS");

  private final String identifier;

  /**
   * @return the name of the key store identifier
   */
  public String getIdentifier()
  {
    return identifier;
  }

  KeyStoreType(String identifier)
  {
    this.identifier = identifier;
  }
}

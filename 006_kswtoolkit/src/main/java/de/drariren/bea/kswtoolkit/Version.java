package de.drariren.bea.kswtoolkit;

public class Version
{

  private static String version = "N/A";

  /**
   * Runs once, when the class is loaded.
   */
  static
  {
    loadVersion();
  }

  /**
   * Returns the implementation version of this package, or "N/A" if it is unknown.
   * 
   * @return String
   */
  public static String getComponentVersion()
  {
    return version;
  }

  /**
   * Reads the implementation version from the package (e.g. from the JAR manifest), if present.
   */
  private static void loadVersion()
  {
    String implementationVersion = Version.class.getPackage().getImplementationVersion();
    // Without a manifest implementation version, for example when running from a classes
    // directory, the value stays "N/A".
    if (implementationVersion != null)
    {
      version = implementationVersion;
    }

  }
}

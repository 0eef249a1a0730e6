package de.drariren.bea.beaToolkit.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceHandler
{

  /**
   * don't instantiate
   */
  private ResourceHandler()
  {
  }

  /**
   * logger
   */
  private static final Logger LOG = LogManager.getLogger(ResourceHandler.class);

  /**
   *
   * @param name
   *        name of resource
   * @return String with resource
   * @throws IOException
   */
  public static String getResourceAsString(String name) throws IOException
  {
    try (InputStream response = getResourceAsInputStream(name)) {
      StringWriter writer = new StringWriter();
      IOUtils.copy(response, writer, StandardCharsets.UTF_8);
      return writer.toString();
    }
  }

  /**
   *
   * @param name
   *        name of resource
   * @return File with resource
   */
  public static File getResourceAsFile(String name)
  {
    try {
      // Fetching the temp folder may first delete its expired content. The file is registered for
      // deletion at JVM exit before it is written; an IOException is logged and null is returned.
      File outputFile = new File(Utils.getTempFolder(), name);
      outputFile.deleteOnExit();

      InputStream inputStream = getResourceAsInputStream(name);
      FileUtils.copyInputStreamToFile(inputStream, outputFile);

      return outputFile;
    }
    catch (IOException e) {
      LOG.error(e.toString(), e);
    }

    return null;
  }

  private static InputStream getResourceAsInputStream(String name)
  {
    return ResourceHandler.class.getClassLoader().getResourceAsStream(name);
  }

  /**
   * Copies a classpath resource directory (folder) located inside a JAR file to a target folder.
   *
   * @param resourceDir the resource directory path on the classpath, e.g. "schemas/xrepos"
   *        (may also start with '/', which will be stripped)
   * @param targetDir the destination folder on the filesystem where the directory will be placed
   * @throws IOException if anything goes wrong during copying
   */
  public static void copyResourceDirectory(String resourceDir, Path targetDir) throws IOException
  {
    // This uses the thread context class loader, whereas getResourceAsInputStream uses this
    // class's own loader, so the two lookups may find different resources.
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    String normalized = normalizeResourceDir(resourceDir);
    URL dirUrl = classLoader.getResource(normalized);
    if (dirUrl == null) {
      throw new IllegalArgumentException("Resource directory not found on classpath: " + normalized);
    }

    // Ensure target base dir exists
    Files.createDirectories(targetDir);

    copyFromJar(dirUrl, normalized, targetDir, classLoader);
  }

  private static void copyFromJar(URL dirUrl, String normalized, Path targetDir, ClassLoader classLoader)
    throws IOException
  {
    // JAR case
    JarURLConnection conn = (JarURLConnection)dirUrl.openConnection();
    // normalizeResourceDir already dropped the trailing slash, so one is appended here. The slash
    // keeps "schemas/xrepos" from also matching entries of "schemas/xrepos2/".
    String prefix = normalized.endsWith("/") ? normalized : normalized + "/";
    try (JarFile jar = conn.getJarFile()) {
      Enumeration<JarEntry> entries = jar.entries();
      while (entries.hasMoreElements()) {
        JarEntry entry = entries.nextElement();
        String name = entry.getName();
        // Directory entries are skipped. Each file's parent folders are created from its relative
        // path, and existing files are overwritten.
        if (!entry.isDirectory() && name.startsWith(prefix)) {
          String rel = name.substring(prefix.length());
          Path outFile = targetDir.resolve(rel);
          Files.createDirectories(outFile.getParent());
          // Each entry is read through the class loader by name. When several classpath elements
          // hold the same name, the one the loader finds first is copied.
          try (InputStream in = classLoader.getResourceAsStream(name)) {
            if (in == null) {
              throw new IOException("Failed to obtain stream for: " + name);
            }
            Files.copy(in, outFile, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }

  private static String normalizeResourceDir(String resourceDir)
  {
    // Backslashes become slashes, all leading slashes and one trailing slash are removed, so
    // "\schemas\xrepos\" gives "schemas/xrepos".
    String normalized = resourceDir.replace('\\', '/');
    while (normalized.startsWith("/")) {
      normalized = normalized.substring(1);
    }
    if (normalized.endsWith("/")) {
      normalized = normalized.substring(0, normalized.length() - 1);
    }
    return normalized;
  }

}

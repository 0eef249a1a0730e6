/*
 * Ties each calling action to the KeyUsage filter used when listing aliases. Each action also gets
 * header, body and help texts loaded from calledFromAction.properties on the classpath. The texts
 * are read once per constant during enum initialization, with property keys formed from the
 * constant name plus ".header", ".body" or ".help". A missing key leaves that text null, and an
 * IOException is logged and leaves all three null.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import de.drariren.bea.beaToolkit.certificateCache.AliasListFactory.AliasFilterOption;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum CalledFromActionEnum
{
                LOGIN_USER(AliasFilterOption.AUTHENTICATION),
                REGISTER_USER(AliasFilterOption.AUTHENTICATION),
                ADD_SECURITY_TOKEN(AliasFilterOption.AUTHENTICATION),
                SIGN_MESSAGE(AliasFilterOption.SIGNATURE),
                INIT_CRYPTO(AliasFilterOption.CRYPTO);
  private final Logger log = LogManager.getLogger(CalledFromActionEnum.class);
  
  /**
   * The default value is always replaced by the constructor argument.
   */
  private AliasFilterOption filterOption = AliasFilterOption.AUTHENTICATION;
  
  private String header;
  private String body;
  private String help;
  
  CalledFromActionEnum(AliasFilterOption option_p)
  {
    this.filterOption = option_p;
    final Properties props = new Properties();
    // Each of the five constants opens and parses the file on its own.
    try (InputStream in = this.getClass()
                              .getClassLoader()
                              .getResourceAsStream("calledFromAction.properties"))
    {
      props.load(in);
      // For SIGN_MESSAGE this reads the key "SIGN_MESSAGE.header".
      this.header = props.getProperty(this.name() + ".header");
      this.body = props.getProperty(this.name() + ".body");
      this.help = props.getProperty(this.name() + ".help");
    }
    catch (IOException e)
    {
      this.log.error(e.toString(),
                     e);
    }
  }
  
  public AliasFilterOption getFilterOption()
  {
    return this.filterOption;
  }
  
  public String getHeader()
  {
    return this.header;
  }
  
  public String getBody()
  {
    return this.body;
  }
  
  public String getHelp()
  {
    return this.help;
  }
}

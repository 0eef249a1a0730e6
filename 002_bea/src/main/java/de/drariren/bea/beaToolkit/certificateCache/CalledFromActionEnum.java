/*
 * Ties each dialog action to the key filter used when listing aliases, and loads its dialog texts.
 * Each constant reads calledFromAction.properties from the class path and takes the values at its
 * own name plus ".header", ".body" and ".help"; a missing key leaves that text null.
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

  private final Logger  LOG              = LogManager.getLogger(CalledFromActionEnum.class);

  /**
   * The constructor always overwrites this default with the option its constant passes.
   */
  private AliasFilterOption filterOption = AliasFilterOption.AUTHENTICATION;
  private String header;
  private String body;
  private String help;

  CalledFromActionEnum(AliasFilterOption option)
  {
    this.filterOption = option;

    // initialize texts for GUI
    Properties props = new Properties();
    // Runs once per constant while the enum initializes, so the file is read five times.
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("calledFromAction.properties"))
    {
      props.load(in);
      header = props.getProperty(this.name() + ".header");
      body = props.getProperty(this.name() + ".body");
      help = props.getProperty(this.name() + ".help");
    }
    catch (IOException e)
    {
      // On a read error the constant is still created and its getters return null texts.
      LOG.error(e.toString(),
                e);
    }
  }

  public AliasFilterOption getFilterOption()
  {
    return filterOption;
  }

  public String getHeader()
  {
    return header;
  }

  public String getBody()
  {
    return body;
  }

  public String getHelp()
  {
    return help;
  }
}

package de.drariren.bea.kswtoolkit.payload;

import de.brak.bea.application.dto.soap.dto.SessionKeySoapDTO;
import de.drariren.bea.beaPayload.client.DefaultPayload;

import java.io.File;

/**
 * Carries a key store file and password rather than an AESHandler.
 */
public class DecryptSessionPayload extends DefaultPayload
{

  private SessionKeySoapDTO sessionKey;

  private File keyStoreFile;

  /**
   * Kept by reference, not copied: clearing the array in the caller also clears it here, and the
   * getter hands out the same array.
   */
  private char[] passwd;

  /**
   * @return the keyStoreFile
   */
  public File getKeyStoreFile()
  {
    return this.keyStoreFile;
  }

  /**
   * @param keyStoreFile the keyStoreFile to set
   */
  public void setKeyStoreFile(File keyStoreFile)
  {
    this.keyStoreFile = keyStoreFile;
  }

  /**
   * @return the passwd
   */
  public char[] getPasswd()
  {
    return this.passwd;
  }

  /**
   * @param passwd the passwd to set
   */
  public void setPasswd(char[] passwd)
  {
    this.passwd = passwd;
  }

  /**
   * gibt sessionKey zurück.
   * 
   * @return the sessionKey
   */
  public SessionKeySoapDTO getSessionKey()
  {
    return this.sessionKey;
  }

  /**
   * setzt sessionKey.
   * 
   * @param sessionKey the sessionKey to set
   */
  public void setSessionKey(SessionKeySoapDTO sessionKey)
  {
    this.sessionKey = sessionKey;
  }

}

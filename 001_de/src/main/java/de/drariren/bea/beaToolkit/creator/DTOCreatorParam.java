/*
 * Supplies what a DTO creator needs: the session id, the subject and body text, decryption of a
 * message's AES key, and a certificate lookup by SAFE-ID.
 */
package de.drariren.bea.beaToolkit.creator;

import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.drariren.bea.beaToolkit.exceptions.BeaException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;

import org.bouncycastle.crypto.InvalidCipherTextException;

public interface DTOCreatorParam
{
  public String getSessionID();

  public String getMessageSubject();

  public String getMessageBody();

  /**
   * Returns the raw AES key bytes decrypted from the encrypted message key. Failures surface as
   * the declared crypto exceptions.
   */
  public byte[] getDecryptedMessageAESKey(EncryptedDataDTO encryptedMessageKey)
    throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException;

  public byte[] getCertificate(String safeId) throws IOException, URISyntaxException, BeaException;
}

/*
 * Serializable snapshot of a keystore file: the constructor reads the whole file into memory at
 * once, so an unreadable path fails construction with IOException.
 */
package de.drariren.bea.beaPayload.client.response;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.Getter;
import lombok.NonNull;

public class KeystoreFileResponse implements Serializable
{

  @Getter
  private final byte[] customName;

  @NonNull
  @Getter
  private final byte[] fileBytes;


  public KeystoreFileResponse(String customName,
                              @NonNull Path keyStoreFile)
    throws IOException
  {
    // A null name stays null; any other name is stored as UTF-8 bytes.
    this.customName = customName == null ? null : customName.getBytes(StandardCharsets.UTF_8);
    this.fileBytes = Files.readAllBytes(keyStoreFile);
  }

}

/*
 * Unchecked BeaException that carries only a caller-given payload string, readable through
 * getPayload.
 */
package de.drariren.bea.beaToolkit.exceptions;

public class BeaReservedAttachmentNameException extends BeaException
{
  private String payload;

  public BeaReservedAttachmentNameException(String payload)
  {
    this.payload = payload;
  }

  public String getPayload()
  {
    return payload;
  }
}

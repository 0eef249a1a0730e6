package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when there isn't at least one attachment in the payload data sheet, but there needs to be one.
 *
 */
public class EEBAtLeastOneAttachment extends BeaException
{
  /**
   * Only the implicit no-argument constructor exists, so instances never carry a message or a
   * cause.
   */
  private static final long serialVersionUID = 1L;
}

package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when an attachment is too large.
 *
 */
public class BeaAttachmentSizeException extends BeaException
{
  /** Serial UID. */
  private static final long serialVersionUID = 2573765381098514006L;
}

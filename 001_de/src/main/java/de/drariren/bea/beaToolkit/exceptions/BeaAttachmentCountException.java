package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when there are too many attachments.
 *
 */
public class BeaAttachmentCountException extends BeaException
{
  /** Serial UID. */
  private static final long serialVersionUID = 4962415679591019702L;
}

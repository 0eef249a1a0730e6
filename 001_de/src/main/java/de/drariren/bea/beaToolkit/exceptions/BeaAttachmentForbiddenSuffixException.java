package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when an attachment contains forbidden suffixes in their name.
 *
 */
public class BeaAttachmentForbiddenSuffixException extends BeaException
{
  /** Serial UID. */
  private static final long serialVersionUID = 7589603508410632916L;

  /**
   * Stays null when the no-argument constructor is used; the payload is not passed to super, so
   * getMessage() is null.
   */
  private String payload;

  /**
   * Constructor.
   */
  public BeaAttachmentForbiddenSuffixException()
  {
    super();
  }

  /**
   * Konstruktor.
   *
   * @param payload
   *          Payload und Grund fuer den Fehler.
   */
  public BeaAttachmentForbiddenSuffixException(String payload)
  {
    this.payload = payload;
  }

  public String getPayload()
  {
    return payload;
  }
}

package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when an filename of an attachment is forbidden.
 *
 */
public class BeaAttachmentForbiddenFilenameException extends BeaException
{
  /** Serial UID. */
  private static final long serialVersionUID = -5902890622760662542L;

  /**
   * Stays null when the no-argument constructor is used; the payload is not passed to super, so
   * getMessage() is null.
   */
  private String payload;

  /**
   * Constructor.
   */
  public BeaAttachmentForbiddenFilenameException()
  {
    super();
  }

  /**
   * Konstruktor.
   *
   * @param payload
   *          Payload und Grund fuer den Fehler.
   */
  public BeaAttachmentForbiddenFilenameException(String payload)
  {
    this.payload = payload;
  }

  public String getPayload()
  {
    return payload;
  }
}

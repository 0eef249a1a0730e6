package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when the filename of an attachment contains invalid characters.
 *
 */
public class BeaAttachmentInvalidCharactersInFilenameException extends BeaException
{
  private static final long serialVersionUID = -5902890597360662542L;

  /**
   * Stays null when the no-argument constructor is used; the payload is not passed to super, so
   * getMessage() is null.
   */
  private String payload;

  /**
   * Constructor.
   */
  public BeaAttachmentInvalidCharactersInFilenameException()
  {
    super();
  }

  /**
   * Konstruktor.
   *
   * @param payload
   *          Payload und Grund fuer den Fehler.
   */
  public BeaAttachmentInvalidCharactersInFilenameException(String payload)
  {
    this.payload = payload;
  }

  public String getPayload()
  {
    return payload;
  }
}

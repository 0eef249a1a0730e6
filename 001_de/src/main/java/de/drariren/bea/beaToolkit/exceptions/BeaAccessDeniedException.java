package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when the user is not allowed to login to the server or is not allowed to view/manipulate certain data.
 *
 */
public class BeaAccessDeniedException extends BeaException
{
  /** Serial UID. */
  private static final long serialVersionUID = -1254281732674526608L;

  /**
   * Konstruktor.
   */
  public BeaAccessDeniedException()
  {
    // nothing to do
  }

  /**
   * Konstruktor.
   *
   * @param cause
   *          Fehler der zu dieser {@link BeaException} gefuehrt hat.
   */
  public BeaAccessDeniedException(Throwable cause)
  {
    // With only a cause, the message becomes the cause's toString().
    super(cause);
  }

  /**
   * Konstruktor.
   *
   * @param samlResponse
   *          SAML-Response im Base64-Format.
   */
  public BeaAccessDeniedException(String samlResponse)
  {
    // TODO save SAML response with exception.
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung
   * @param exception
   *          Eigentlicher Fehler, welcher diese Exception verursacht hat.
   */
  public BeaAccessDeniedException(String message, Throwable exception)
  {
    // Keeps both the message and the cause, so the original stack trace is not lost.
    super(message, exception);
  }
}

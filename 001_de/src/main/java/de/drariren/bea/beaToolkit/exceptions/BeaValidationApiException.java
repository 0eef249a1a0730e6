package de.drariren.bea.beaToolkit.exceptions;

/**
 * This exception gets thrown when something goes wrong with the Validation-API.
 *
 */
public class BeaValidationApiException extends RuntimeException
{
  /** Serial UID. */
  private static final long serialVersionUID = -1254281737940526608L;

  /**
   * Konstruktor.
   */
  public BeaValidationApiException()
  {
  }

  /**
   * Konstruktor.
   *
   * @param exception
   *          Urspruenglicher Fehler, welcher zu dieser Exception gefuehrt hat.
   */
  public BeaValidationApiException(Throwable exception)
  {
    // Extends RuntimeException directly, so it lies outside the BeaException hierarchy; with only
    // a cause, the message is the cause's toString().
    super(exception);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   */
  public BeaValidationApiException(String message)
  {
    super(message);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   * @param exception
   *          Urspruenglicher Fehler, welcher zu dieser Exception gefuehrt hat.
   */
  public BeaValidationApiException(String message, Throwable exception)
  {
    super(message, exception);
  }
}

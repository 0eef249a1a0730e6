package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when the user specified the wrong pin while signing with his soft or smart token.
 *
 */
public class WrongPinException extends RuntimeException
{
  /** Serial UID. */
  private static final long serialVersionUID = 7509172532077361877L;

  /**
   * Konstruktor.
   */
  public WrongPinException()
  {
  }

  /**
   * Konstruktor.
   *
   * @param exception
   *          Urspruenglicher Fehler, welcher zu dieser Exception geschmissen wurde.
   */
  public WrongPinException(Throwable exception)
  {
    // Extends RuntimeException, not BeaException, so a handler that catches BeaException does not
    // catch a wrong PIN.
    super(exception);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   */
  public WrongPinException(String message)
  {
    super(message);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   * @param exception
   *          Urspruenglicher Fehler, welcher zu dieser Exception geschmissen wurde.
   */
  public WrongPinException(String message, Throwable exception)
  {
    super(message, exception);
  }
}

package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when a required instance can not be loaded.
 *
 */
public class BeaNoInstanceAvailable extends RuntimeException
{
  /** Serial UID. */
  private static final long serialVersionUID = -8540658060977730985L;

  /**
   * Konstruktor.
   */
  public BeaNoInstanceAvailable()
  {
  }

  /**
   * Konstruktor.
   *
   * @param exception
   *          Urspruenglicher Fehler, welcher zu dieser Exception gefuehrt hat.
   */
  public BeaNoInstanceAvailable(Throwable exception)
  {
    // Extends RuntimeException directly, not BeaException, so handlers that catch BeaException
    // miss it; the message is the cause's toString().
    super(exception);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   */
  public BeaNoInstanceAvailable(String message)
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
  public BeaNoInstanceAvailable(String message, Throwable exception)
  {
    super(message, exception);
  }
}

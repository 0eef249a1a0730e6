package de.drariren.bea.beaToolkit.exceptions;

/**
 * Allgemeine {@link RuntimeException}-Kapsel fuer alle Fehler, welche mit dem BEA zusammenhaengen.
 *
 */
public class BeaException extends RuntimeException
{
  /** Serial UID. */
  private static final long serialVersionUID = -1254281737940526608L;

  /**
   * Default-Konstruktor.
   */
  public BeaException()
  {
  }

  /**
   * Konstruktor.
   *
   * @param exception
   *          Urspruenglicher Fehler, welcher zu dieser Exception gefuehrt hat.
   */
  public BeaException(Throwable exception)
  {
    // As a RuntimeException, neither this nor any subclass has to be declared or caught; with only
    // a cause, the message is the cause's toString().
    super(exception);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   */
  public BeaException(String message)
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
  public BeaException(String message, Throwable exception)
  {
    // Keeps both message and cause, so the original stack trace stays attached.
    super(message, exception);
  }
}

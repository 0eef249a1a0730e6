package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when a service does not respond.
 *
 */
public class BeaUnresponsiveServiceException extends RuntimeException
{
  /**
   * Konstruktor.
   */
  public BeaUnresponsiveServiceException()
  {
    // nothing to do
  }

  /**
   * Extends RuntimeException directly, not BeaException, so handlers that catch BeaException do
   * not catch it.
   */
  public BeaUnresponsiveServiceException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   */
  public BeaUnresponsiveServiceException(String message)
  {
    super(message);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung
   * @param exception
   *          Eigentlicher Fehler, welcher diese Exception verursacht hat.
   */
  public BeaUnresponsiveServiceException(String message, Throwable exception)
  {
    super(message, exception);
  }
}

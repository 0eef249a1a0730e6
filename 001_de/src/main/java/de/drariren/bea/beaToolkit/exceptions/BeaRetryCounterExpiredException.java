package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when the retry counter has expired.
 *
 */
public class BeaRetryCounterExpiredException extends BeaException
{
  /** Serial UID. */
  private static final long serialVersionUID = -6519132012531435930L;

  /**
   * Konstruktor.
   */
  public BeaRetryCounterExpiredException()
  {
    // nothing to do
  }

  /**
   * With only a cause, the message is the cause's toString(); as a BeaException it is caught by
   * BeaException handlers.
   */
  public BeaRetryCounterExpiredException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   */
  public BeaRetryCounterExpiredException(String message)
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
  public BeaRetryCounterExpiredException(String message, Throwable exception)
  {
    super(message, exception);
  }
}

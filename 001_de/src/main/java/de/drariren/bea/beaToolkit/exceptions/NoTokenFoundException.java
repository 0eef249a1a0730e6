package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when it can not find the requested security token.
 *
 */
public class NoTokenFoundException extends Exception
{
  /** Serial UID. */
  private static final long serialVersionUID = -5313310128612938192L;

  /**
   * A checked exception, unlike the others in this package: every caller must catch it or declare
   * it.
   */
  public NoTokenFoundException()
  {
  }

  /**
   * Konstruktor.
   *
   * @param exception
   *          Eigentlicher Fehler, welcher zu dieser Exception gefuehrt hat.
   */
  public NoTokenFoundException(Throwable exception)
  {
    super(exception);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   */
  public NoTokenFoundException(String message)
  {
    super(message);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   * @param exception
   *          Eigentlicher Fehler, welcher zu dieser Exception gefuehrt hat.
   */
  public NoTokenFoundException(String message, Throwable exception)
  {
    super(message, exception);
  }
}

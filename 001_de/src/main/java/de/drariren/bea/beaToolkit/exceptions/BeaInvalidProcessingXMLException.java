package de.drariren.bea.beaToolkit.exceptions;

/**
 * Diese Exception tritt ein, wenn die Verarbeitung des Processings-Strings fehlgeschlagen ist.
 *
 */
public class BeaInvalidProcessingXMLException extends RuntimeException
{
  /**
   * Konstruktor.
   */
  public BeaInvalidProcessingXMLException()
  {
  }

  /**
   * Konstruktor.
   *
   * @param cause
   *          Fehler, welcher den Fehler {@link BeaInvalidProcessingXMLException} verursacht hatte.
   */
  public BeaInvalidProcessingXMLException(Throwable cause)
  {
    // Extends RuntimeException directly, not BeaException, so handlers that catch BeaException do
    // not catch this one.
    super(cause);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   */
  public BeaInvalidProcessingXMLException(String message)
  {
    super(message);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung.
   * @param cause
   *          Verursachender Fehler.
   */
  public BeaInvalidProcessingXMLException(String message, Throwable cause)
  {
    super(message, cause);
  }
}

package de.drariren.bea.beaToolkit.exceptions;

/**
 * Exception thrown when the user attempts to send a message to an invalid receiver.
 *
 */
public class BeaInvalidReceiverException extends BeaException
{
  /**
   * Changing this value breaks deserialization of instances serialized with the current one.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung
   */
  public BeaInvalidReceiverException(final String message)
  {
    // A message is always required; there is no no-argument constructor.
    super(message);
  }

  /**
   * Konstruktor.
   *
   * @param message
   *          Fehlermeldung
   * @param throwable
   *          Urspruenglicher Fehler, welcher diese Exception verursacht hat.
   */
  public BeaInvalidReceiverException(final String message, final Throwable throwable)
  {
    super(message, throwable);
  }
}

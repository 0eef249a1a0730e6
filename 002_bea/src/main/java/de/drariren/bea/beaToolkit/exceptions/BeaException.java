package de.drariren.bea.beaToolkit.exceptions;

/**
 * Base exception of the beA toolkit
 */
@SuppressWarnings("PMD.ExceptionAsFlowControl")
public class BeaException extends Exception
{

  /**
   * Root of the checked toolkit exceptions. Several subclasses declare this same serialVersionUID;
   * changing it breaks reading back earlier serialised data.
   */
  private static final long serialVersionUID = -1254281737940526608L;

  /**
   * Default constructor
   */
  public BeaException()
  {
  }

  /**
   * Constructor with a cause
   * 
   * @param t the cause
   */
  public BeaException(Throwable t)
  {
    super(t);
  }

  /**
   * Constructor with message
   * 
   * @param _message some cool exception message
   */
  public BeaException(String _message)
  {
    super(_message);
  }

  /**
   * Constructor with message
   * 
   * @param _message some cool exception message
   */
  public BeaException(String _message, Throwable _t)
  {
    super(_message, _t);
  }

}

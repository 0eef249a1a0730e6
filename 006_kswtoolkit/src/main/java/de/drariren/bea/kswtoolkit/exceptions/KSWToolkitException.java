package de.drariren.bea.kswtoolkit.exceptions;

/**
 * generic exception for the KSW toolkit
 * 
 */
public class KSWToolkitException extends Exception
{

  private static final long serialVersionUID = 1L;

  /**
   * Starts as UNKNOWN_EXCEPTION so the no-argument constructor still reports a message.
   */
  private KSWToolkitErrorCode errorCode = KSWToolkitErrorCode.UNKNOWN_EXCEPTION;

  /**
   * ctor
   */
  public KSWToolkitException()
  {
    super();
  }

  /**
   * ctor
   */
  public KSWToolkitException(KSWToolkitErrorCode errorCode)
  {
    super();
    this.errorCode = errorCode;
  }

  /**
   * getter for field "errorCode".
   *
   * @return the errorCode
   */
  public KSWToolkitErrorCode getErrorCode()
  {
    return this.errorCode;
  }

  /* (non-Javadoc)
   * @see java.lang.Throwable#getMessage()
   */
  @Override
  public String getMessage()
  {
    // The text always comes from the code; a null code passed to the constructor makes this throw
    // NullPointerException.
    return errorCode.getErrorMessage();
  }
}

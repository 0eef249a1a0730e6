package de.drariren.bea.beaToolkit.exceptions;

/**
 * An attachment could not be found
 */
@SuppressWarnings("PMD.ExceptionAsFlowControl")
public class BeaAttachmentNotFoundException extends BeaException {

  /**
   * Checked exception. A handler for BeaException also catches it, so more specific handlers must
   * come first.
   */
  private static final long serialVersionUID = -7403433250577184808L;

  /**
   * Default constructor
   */
  public BeaAttachmentNotFoundException() {
  }

  /**
   * Constructor with a cause
   * 
   * @param t the cause
   */
  public BeaAttachmentNotFoundException(Throwable t) {
    super(t);
  }

  /**
   * Constructor with message
   * 
   * @param _message some cool exception message
   */
  public BeaAttachmentNotFoundException(String _message) {
    super(_message);
  }

  /**
   * Constructor with message
   * 
   * @param _message some cool exception message
   */
  public BeaAttachmentNotFoundException(String _message, Throwable _cause) {
    // Both the message and the cause are kept, so the original failure stays in the stack trace.
    super(_message, _cause);
  }

}

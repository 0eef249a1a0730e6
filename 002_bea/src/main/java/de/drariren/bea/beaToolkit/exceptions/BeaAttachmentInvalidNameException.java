package de.drariren.bea.beaToolkit.exceptions;

/**
 * The name of an attachment is invalid
 */
@SuppressWarnings("PMD.ExceptionAsFlowControl")
public class BeaAttachmentInvalidNameException extends BeaException {

  /**
   * Checked exception. As a BeaException subtype it is caught by handlers for the toolkit base
   * exception.
   */
  private static final long serialVersionUID = -1099480471122899381L;

  /**
   * Default constructor
   */
  public BeaAttachmentInvalidNameException() {
  }

  /**
   * Constructor with message
   * 
   * @param _message some cool exception message
   */
  public BeaAttachmentInvalidNameException(String _message) {
    super(_message);
  }

}

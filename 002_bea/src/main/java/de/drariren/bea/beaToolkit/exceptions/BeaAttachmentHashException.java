package de.drariren.bea.beaToolkit.exceptions;

/**
 * A problem with the hash of an attachment occurred
 */
public class BeaAttachmentHashException extends BeaException {

  /**
   * Same value as BeaException and several sibling exceptions. Changing it breaks deserialisation
   * of instances serialised with the old value.
   */
  private static final long serialVersionUID = -1254281737940526608L;
  private final String samlResponse;

  /**
   * Default constructor
   */
  public BeaAttachmentHashException() {
    this.samlResponse = "";
  }

  /**
   * Constructor with a cause
   * 
   * @param t the cause
   */
  public BeaAttachmentHashException(Throwable t) {
    super(t);
    this.samlResponse = "";
  }

  /**
   * The single String argument is stored as the SAML response, not as the message. The other
   * constructors set "", so the response is null only if null is passed here.
   */
  public BeaAttachmentHashException(String _samlResponse) {
    this.samlResponse = _samlResponse;
  }

  /**
   * Constructor with message
   * 
   * @param _message some cool exception message
   */
  public BeaAttachmentHashException(String _message, Throwable _cause) {
    super(_message, _cause);
    this.samlResponse = "";
  }

  /**
   * Retrieve the SAML response
   * 
   * @return the SAML response
   */
  public String getSamlResponse() {
    return samlResponse;
  }

}

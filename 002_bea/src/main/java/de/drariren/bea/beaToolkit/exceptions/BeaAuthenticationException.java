package de.drariren.bea.beaToolkit.exceptions;

/**
 * A problem with authentication occurred
 */
public class BeaAuthenticationException extends BeaException {

	/**
	 * Same value as BeaException; keep it unchanged, or instances serialised earlier cannot be
	 * read back.
	 */
	private static final long serialVersionUID = -1254281737940526608L;

	private String samlResponse;

	/**
	 * Default constructor
	 */
	public BeaAuthenticationException() {
	}

	/**
	 * Constructor with a cause
	 * 
	 * @param t
	 *            the cause
	 */
	public BeaAuthenticationException(Throwable t) {
		super(t);
	}

	/**
	 * The String is stored as the SAML response, not as the message. Every other constructor
	 * leaves the response null.
	 */
	public BeaAuthenticationException(String _samlResponse) {
		samlResponse = _samlResponse;
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaAuthenticationException(String _message, Throwable _t) {
		super(_message, _t);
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

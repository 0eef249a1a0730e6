package de.drariren.bea.beaToolkit.exceptions;

/**
 * A problem with sessions occurred
 */
public class BeaNoSessionException extends BeaException {

	/**
	 * Same value as BeaException; changing it breaks reading back instances serialised earlier.
	 */
	private static final long serialVersionUID = -1254281737940526608L;

	private String samlResponse;

	/**
	 * Default constructor
	 */
	public BeaNoSessionException() {
	}

	/**
	 * Constructor with a cause
	 * 
	 * @param t
	 *            the cause
	 */
	public BeaNoSessionException(Throwable t) {
		super(t);
	}

	/**
	 * The String is stored as the SAML response, not as the message. Every other constructor
	 * leaves the response null.
	 */
	public BeaNoSessionException(String _samlResponse) {
		samlResponse = _samlResponse;
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaNoSessionException(String _message, Throwable _t) {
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

package de.drariren.bea.beaToolkit.exceptions;

/**
 * The user cancelled the action
 */
public class BeaCancelledByUserException extends BeaException {

	/**
	 * The value differs from BeaException's, so changing either one affects only its own class.
	 */
	private static final long serialVersionUID = -1254281737532526608L;

	/**
	 * Default constructor
	 */
	public BeaCancelledByUserException() {
	}

	/**
	 * Constructor with a cause
	 * 
	 * @param t
	 *            the cause
	 */
	public BeaCancelledByUserException(Throwable t) {
		// Wraps the cause; the message becomes the cause's toString, as in Exception.
		super(t);
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaCancelledByUserException(String _message) {
		super(_message);
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaCancelledByUserException(String _message, Throwable _t) {
		super(_message, _t);
	}

}

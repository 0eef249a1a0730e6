package de.drariren.bea.beaToolkit.exceptions;

/**
 * A problem with the connection occurred
 */
public class BeaConnectionException extends BeaException {

	/**
	 * Same value as BeaException; changing it breaks reading back instances serialised earlier.
	 */
	private static final long serialVersionUID = -1254281737940526608L;

	/**
	 * Default constructor
	 */
	public BeaConnectionException() {
	}

	/**
	 * Constructor with a cause
	 * 
	 * @param t
	 *            the cause
	 */
	public BeaConnectionException(Throwable t) {
		// Wraps a lower-level failure; the message is taken from the cause's toString.
		super(t);
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaConnectionException(String _message) {
		super(_message);
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaConnectionException(String _message, Throwable _t) {
		super(_message, _t);
	}

}

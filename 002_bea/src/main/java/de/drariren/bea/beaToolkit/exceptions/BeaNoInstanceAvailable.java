package de.drariren.bea.beaToolkit.exceptions;

/**
 * This exception should throw if no instance of an object is available
 */
public class BeaNoInstanceAvailable extends Exception {

	/**
	 * Extends Exception directly, not BeaException, so handlers for BeaException do not catch it.
	 */
	private static final long serialVersionUID = -8540658060977730985L;

	/**
	 * Default constructor
	 */
	public BeaNoInstanceAvailable() {
	}

	/**
	 * Constructor with a cause
	 * 
	 * @param t
	 *            the cause
	 */
	public BeaNoInstanceAvailable(Throwable t) {
		// Wraps the cause; the message is taken from the cause's toString.
		super(t);
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaNoInstanceAvailable(String _message) {
		super(_message);
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaNoInstanceAvailable(String _message, Throwable _cause) {
		super(_message, _cause);
	}

}

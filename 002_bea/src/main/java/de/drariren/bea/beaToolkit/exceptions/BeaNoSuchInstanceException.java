package de.drariren.bea.beaToolkit.exceptions;

/**
 * This exception should throw if no instance of an object is available
 */
public class BeaNoSuchInstanceException extends Exception {

	/**
	 * Extends Exception directly, not BeaException, so handlers for BeaException do not catch it.
	 */
	private static final long serialVersionUID = -8390952006517392370L;

	/**
	 * Default constructor
	 */
	public BeaNoSuchInstanceException() {
	}

	/**
	 * Constructor with a cause
	 * 
	 * @param t
	 *            the cause
	 */
	public BeaNoSuchInstanceException(Throwable t) {
		super(t);
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaNoSuchInstanceException(String _message) {
		super(_message);
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaNoSuchInstanceException(String _message, Throwable _cause) {
		super(_message, _cause);
	}

}

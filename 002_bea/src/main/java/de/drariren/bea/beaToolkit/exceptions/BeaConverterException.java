package de.drariren.bea.beaToolkit.exceptions;

/**
 * A problem while converting occurred
 */
public class BeaConverterException extends BeaException {

	/**
	 * Same value as BeaException; changing it breaks reading back instances serialised earlier.
	 */
	private static final long serialVersionUID = -1254281737940526608L;

	/**
	 * Default constructor
	 */
	public BeaConverterException() {
	}

	/**
	 * Constructor with a cause
	 * 
	 * @param t
	 *            the cause
	 */
	public BeaConverterException(Throwable t) {
		// Wraps the conversion failure; the message is taken from the cause's toString.
		super(t);
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaConverterException(String _message) {
		super(_message);
	}

	/**
	 * Constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaConverterException(String _message, Throwable _t) {
		super(_message, _t);
	}

}

package de.drariren.bea.beaToolkit.exceptions;

/**
 * This exception should throw if an invalid receiver would be detected
 */
public class BeaInvalidReceiverException extends BeaException {

	/**
	 * Only a message constructor exists, so no cause can be chained.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor with message
	 * 
	 * @param _message
	 *            some cool exception message
	 */
	public BeaInvalidReceiverException(String _message) {
		super(_message);
	}
}

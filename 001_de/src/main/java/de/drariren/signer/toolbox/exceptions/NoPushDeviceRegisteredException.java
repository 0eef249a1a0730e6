/*
 * Unchecked exception that carries only a message and no cause.
 */
package de.drariren.signer.toolbox.exceptions;

public class NoPushDeviceRegisteredException extends RuntimeException {

    public NoPushDeviceRegisteredException(final String message) {
        super(message);
    }

}

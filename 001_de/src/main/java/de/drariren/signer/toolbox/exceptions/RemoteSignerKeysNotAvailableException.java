/*
 * Unchecked exception that carries only a message, with a fixed serialVersionUID for
 * serialization.
 */
package de.drariren.signer.toolbox.exceptions;

public class RemoteSignerKeysNotAvailableException extends RuntimeException {

    private static final long serialVersionUID = 1261351466031510963L;

    public RemoteSignerKeysNotAvailableException(final String message) {
        super(message);
    }

}

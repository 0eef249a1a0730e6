/*
 * Unchecked exception that the remote-signing calls use to wrap HTTP failures, non-200 replies and
 * key generation errors, with constructors for every mix of message and cause.
 */
package de.drariren.signer.toolbox.remotesigning;

public class RemoteSignatureException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RemoteSignatureException() {
        super();
    }

    public RemoteSignatureException(String message, Throwable cause) {
        super(message, cause);
    }

    public RemoteSignatureException(String message) {
        super(message);
    }

    public RemoteSignatureException(Throwable cause) {
        super(cause);
    }

}

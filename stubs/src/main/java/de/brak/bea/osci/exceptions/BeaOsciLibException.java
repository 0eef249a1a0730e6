// Stand-in for the OSCI/VHN2 library's checked error (outside library, not served).
package de.brak.bea.osci.exceptions;

public class BeaOsciLibException extends Exception {

    private static final long serialVersionUID = 1L;

    public BeaOsciLibException(String message, Throwable cause) {
        super(message, cause);
    }
}

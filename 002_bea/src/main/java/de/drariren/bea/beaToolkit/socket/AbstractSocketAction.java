/*
 * Runs one command received over a WebSocket as a fixed sequence: load the payload, publish its
 * session ID to the shared toolkit context, then run the preparation hook and the main hook that
 * subclasses supply. Every failure in that sequence is caught and turned into an error report
 * through the subclass's throwError. Known cases get an event name from ReturnCode, and all cases
 * get a localized text from Messages.
 */
package de.drariren.bea.beaToolkit.socket;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.drariren.bea.beaPayload.client.DefaultPayload;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.exceptions.BeaAuthenticationException;
import de.drariren.bea.beaToolkit.exceptions.BeaConnectionException;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.beaToolkit.exceptions.BeaNoSessionException;
import de.drariren.bea.beaToolkit.util.Messages;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.api.RemoteEndpoint;

public abstract class AbstractSocketAction {
    /**
     * These are keys into Messages for the error texts, not the texts themselves.
     */
    private static final String SOCKET_ACTION_ERROR_UNEXPECTED = "socket.action.error.unexpected";

    private static final String SOCKET_ACTION_ERROR_NO_REGISTER = "socket.action.error.no.register";

    private static final String SOCKET_ACTION_ERROR_NO_SESSION = "socket.action.error.no.session";

    private static final String SOCKET_ACTION_ERROR_CONNECT = "socket.action.error.connect";

    private static final String SOCKET_ACTION_ERROR_CONVERTING = "socket.action.error.converting";

    /**
     * Static and reassigned by each constructor, so all actions share one logger named after
     * whichever subclass was created most recently.
     */
    protected static Logger LOG;

    /**
     * Null until doStuff has run loadPayload; both hooks can read it because they run afterwards.
     */
    protected DefaultPayload loadPayload;

    private ClientCommand command;

    protected RemoteEndpoint remoteEndpoint;

    public AbstractSocketAction(RemoteEndpoint remoteEndpoint, ClientCommand command) {
        LOG = LogManager.getLogger(this.getClass());
        this.remoteEndpoint = remoteEndpoint;
        this.command = command;
    }

    /**
     * laedt die Nutzdaten, mit denen zunaechst einmal {@code loadPayload} gefuellt wird
     * 
     * @return {@link DefaultPayload}
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    protected abstract DefaultPayload loadPayload() throws JsonParseException, JsonMappingException, IOException;

    protected abstract void doInternal() throws BeaException;

    protected abstract void doBeforeInternal() throws BeaException;

    public ClientCommand getCommand() {
        return command;
    }

    /**
     * Final so the order can't change: each step runs only if the one before succeeded, and no
     * exception thrown by any step leaves this method. If loadPayload returns null, reading the
     * session ID throws NullPointerException, which ends in the unexpected-error branch.
     */
    public final void doStuff() {
        try {
            LOG.debug("Calling loadPayload()");
            loadPayload = loadPayload();
            // The session ID goes into the singleton context before either hook runs, so code
            // called from the hooks sees this payload's session.
            BeaToolkitContext.getInstance().setSessionID(loadPayload.getSessionID());
            LOG.debug("Calling doBeforeInternal()");
            doBeforeInternal();
            LOG.debug("Calling doInternal()");
            doInternal();
        }
        catch (IOException | BeaConverterException e) {
            // IOException covers Jackson's parse and mapping errors, so a malformed JSON payload
            // ends here and is reported as ErrorConvert.
            LOG.error("Error on " + command.getCommand(), e);
            LOG.error("could not read given payload for action " + getCommand().getCommand());
            throwError(ReturnCode.fehler_ObjectKonvertierung.getEventName(),
                       Messages.get(SOCKET_ACTION_ERROR_CONVERTING));
        }
        catch (BeaConnectionException e) {
            LOG.error("Error on " + command.getCommand(), e);
            LOG.error("Fehler bei der Internetverbindung aufgetreten");
            throwError(ReturnCode.fehler_verbindung.getEventName(), Messages.get(SOCKET_ACTION_ERROR_CONNECT));
        }
        catch (BeaNoSessionException e) {
            LOG.error("Error on " + command.getCommand(), e);
            LOG.error("Fehler: Keine Session vorhanden");
            throwError(ReturnCode.fehler_keineSession.getEventName(), Messages.get(SOCKET_ACTION_ERROR_NO_SESSION));
        }
        catch (BeaAuthenticationException e) {
            LOG.error("Error on " + command.getCommand(), e);
            throwError(ReturnCode.fehler_anmeldung.getEventName(), Messages.get(SOCKET_ACTION_ERROR_NO_REGISTER));
        }
        catch (BeaException e) {
            // Other toolkit errors, and anything else including runtime exceptions and Errors, go
            // out through the one-argument throwError with no event name.
            LOG.error("Error on " + command.getCommand(), e);
            throwError(Messages.get(SOCKET_ACTION_ERROR_UNEXPECTED));
        }
        catch (Throwable e) {
            LOG.error("Error on " + command.getCommand(), e);
            throwError(Messages.get(SOCKET_ACTION_ERROR_UNEXPECTED));
        }
    }

    public RemoteEndpoint getWebSocket() {
        return remoteEndpoint;
    }

    public abstract boolean isSecure();

    protected abstract void throwError(String message);

    /**
     * How an error reaches the client is left to the subclass; doStuff passes this form an event
     * name taken from ReturnCode.
     */
    protected abstract void throwError(String eventname, String message);

    @Override
    public String toString() {
        return this.getClass().getName();
    }
}

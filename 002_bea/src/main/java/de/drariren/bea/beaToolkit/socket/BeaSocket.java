/*
 * Accepts WebSocket connections and text messages only from the origin of the configured beA
 * server. Each accepted message is parsed into a ClientCommand, and the matching socket action is
 * run. The allowed origin is computed once when the class loads.
 */
package de.drariren.bea.beaToolkit.socket;

import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.socket.commands.SocketCommandList;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.api.RemoteEndpoint;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;

/**
 * Idle timeout in milliseconds: 30 × 60 × 1000 = 1,800,000, that is 30 minutes.
 */
@WebSocket(maxIdleTime = 30 * 60 * 1000)
public class BeaSocket {

    private static final Logger LOG = LogManager.getLogger(BeaSocket.class);

    private RemoteEndpoint remote;

    private Session session;

    /**
     * Set once in the static block. If the server URL can't be parsed it stays null, no Origin
     * header equals null, and every connection is ignored.
     */
    private static String beaHost;

    static {
        try {
            URL url = new URL(BeaToolkitContext.getInstance().getBeaServerUrl());
            beaHost = url.getProtocol() + "://" + url.getHost() + (url.getPort() < 0 ? "" : (":" + url.getPort()));
        }
        catch (MalformedURLException e) {
            LOG.error("Fehler beim Parsen der beA-Server-Url.", e);
        }
    }

    @OnWebSocketConnect
    public void onConnect(Session session) {
        // Remote and session are stored only for a matching origin; otherwise both stay null and
        // onMessage drops every message.
        if (session != null && session.getUpgradeRequest() != null) {
            if (session.getUpgradeRequest().getHeader("Origin") != null
                    && session.getUpgradeRequest().getHeader("Origin").equals(beaHost)) {
                remote = session.getRemote();
                this.session = session;
            }
        }
        else {
            return;
        }
    }

    @OnWebSocketMessage
    public void onMessage(String message) {
        if (session != null && session.getUpgradeRequest() != null) {
            if (session.getUpgradeRequest().getHeader("Origin") != null
                    && session.getUpgradeRequest().getHeader("Origin").equals(beaHost)) {
                try {
                    // A message that isn't valid JSON for ClientCommand throws IOException, which
                    // is only logged, and no reply is sent.
                    ClientCommand command = BeaToolkitContext.getInstance().getJackson().readValue(message, ClientCommand.class);
                    LOG.info("---> socketAction [" + command.getCommand() + "]");

                    SocketCommandList availableSocketCommands = BeaToolkitContext.getInstance().getAvailableSocketCommands();
                    AbstractSocketAction socketAction = availableSocketCommands.getActionByCommand(command, remote);
                    if (socketAction != null) {
                        // Actions from this package prefix are looked up but never run from this
                        // socket.
                        if (socketAction.getClass().getName().startsWith("de.drariren.bea.clientSecurity.actions.secure")) {
                            // secure-Aktionen werden hier nicht ausgeführt
                        }
                        else {
                            // doStuff catches its own errors, so a failing action reports through
                            // its throwError and nothing reaches this handler.
                            socketAction.doStuff();
                        }
                    }
                    else {
                        LOG.error("socketAction [" + command.getCommand() + "] nicht gefunden!");
                    }
                }
                catch (IOException e) {
                    LOG.error(e.toString(), e);
                }
            }
        }
    }
}

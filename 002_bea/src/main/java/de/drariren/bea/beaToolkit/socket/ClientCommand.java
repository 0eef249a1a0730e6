package de.drariren.bea.beaToolkit.socket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The JSON command a client sends over the websocket. Only the command name is read here; it picks
 * the action in the {@link de.drariren.bea.beaToolkit.socket.commands.SocketCommandList}. Other
 * properties of the message (the action's payload) are ignored when reading it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientCommand {

    private String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}

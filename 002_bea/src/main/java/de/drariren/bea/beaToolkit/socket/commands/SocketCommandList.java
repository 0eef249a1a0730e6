package de.drariren.bea.beaToolkit.socket.commands;

import de.drariren.bea.beaToolkit.socket.AbstractSocketAction;
import de.drariren.bea.beaToolkit.socket.ClientCommand;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.jetty.websocket.api.RemoteEndpoint;

/**
 * This class contains static SocketCommand definitions and can be used to obtain an instance of a specific SocketAction
 * depending on the given client command string in the {@link ClientCommand} instance.
 *
 */
public class SocketCommandList
{

	/**
	 * Obtain the SocketAction instance corresponding to the commandStr contained in the given clientCommand.
	 *
	 * @param clientCommand
	 * @param remoteEndpoint
	 * @return the appropriate SocketAction instance or null if the instantiation failed or no command was found to
	 *         match the clientCommand
	 */
	public AbstractSocketAction getActionByCommand(ClientCommand clientCommand, RemoteEndpoint remoteEndpoint)
	{
		// A missing command or endpoint gives null rather than an exception.
		if (clientCommand == null || remoteEndpoint == null)
		{
			return null;
		}
		try
		{
			SocketCommand socketCmd = getByCommand(clientCommand.getCommand());
			if (socketCmd == null)
			{
				return null;
			}
			// The action class must declare a public constructor taking (RemoteEndpoint,
			// ClientCommand) in exactly this order. Otherwise the lookup throws
			// NoSuchMethodException and the method returns null.
			Constructor<?> constructor = socketCmd.getActionClass()
					.getConstructor(new Class<?>[]
					{ RemoteEndpoint.class, ClientCommand.class });
			return (AbstractSocketAction)constructor.newInstance(remoteEndpoint, clientCommand);
		}
		catch (ReflectiveOperationException e)
		{
			// This also covers exceptions thrown inside the action's constructor, which arrive
			// wrapped as InvocationTargetException.
			Logger.getLogger(SocketCommandList.class.getName()).log(Level.WARNING,
					"Could not instantiate action for command " + clientCommand.getCommand(), e);
			return null;
		}
	}


	/**
	 * This method can be used to get the {@link SocketCommand} object associated with the passed actionClass instance.
	 *
	 * @param actionClass
	 * @return the appropriate SocketCommand or null if no SocketCommand/Action pair was found
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public SocketCommand getSocketCommandByActionClass(Class<?> actionClass) throws IllegalArgumentException,
																			 IllegalAccessException
	{
		// Static fields that are null, not a SocketCommand, or not readable land in the catch and
		// are skipped.
		List<Field> commands = getPublicStaticFields().stream().filter(staticField -> {
			try
			{
				SocketCommand socketCommand = ((SocketCommand)staticField.get(this));
				return socketCommand.getActionClass().equals(actionClass);
			}
			catch (Exception e)
			{
				return false;
			}
		}).collect(Collectors.toList());
		// Two fields with the same action class count as no match.
		if (commands.size() == 1)
		{
			return (SocketCommand)commands.get(0).get(this);
		}
		else
		{
			return null;
		}
	}


	/**
	 * Get a SocketCommand by its command String.
	 *
	 * @param commandStr
	 * @return the SocketCommand matching to the passed commandStr name, or null if no command was found or the lookup
	 *         failed
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	private SocketCommand getByCommand(String commandStr) throws IllegalArgumentException, IllegalAccessException
	{
		List<Field> staticSocketCommands = getPublicStaticFields();
		List<Field> filteredCommands = staticSocketCommands.stream().filter(staticField -> {
			try
			{
				SocketCommand socketCommand = ((SocketCommand)staticField.get(this));
				// A null commandStr never matches.
				return socketCommand.getCommand().equals(commandStr);
			}
			catch (Exception e)
			{
				return false;
			}
		}).collect(Collectors.toList());
		// The command string must be unique among the fields; a duplicate gives null, just like a
		// missing command.
		if (filteredCommands.size() != 1)
		{
			return null;
		}
		return (SocketCommand)filteredCommands.get(0).get(this);
	}

	/**
	 * @return a list containing all static fields declared in the runtime class of this instance
	 */
	private List<Field> getPublicStaticFields()
	{
		// Keeps every static field the runtime class declares, whatever its access. Fields
		// inherited from superclasses are not included.
		return Arrays.asList(getClass().getDeclaredFields())
				.stream()
				.filter(field -> Modifier.isStatic(field.getModifiers()))
				.collect(Collectors.toList());
	}

}

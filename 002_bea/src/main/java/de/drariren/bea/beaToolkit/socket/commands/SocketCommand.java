package de.drariren.bea.beaToolkit.socket.commands;

/**
 * Provides a simple wrapper class containing the actual command name and the action class to be executed on command.
 *
 */
public class SocketCommand
{

	private final String command;

	private final Class<?> actionClass;

	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private String returnEvent;

	public SocketCommand(String command, Class<?> actionClass, String returnEvent)
	{
		super();
		this.command = command;
		this.actionClass = actionClass;
		this.returnEvent = returnEvent;
	}


	/**
	 * Use when the command sends no return event; getReturnEvent then returns null.
	 */
	public SocketCommand(String command, Class<?> actionClass)
	{
		super();
		this.command = command;
		this.actionClass = actionClass;
	}


	public String getCommand()
	{
		return command;
	}


	public Class<?> getActionClass()
	{
		return actionClass;
	}


	public String getReturnEvent()
	{
		return returnEvent;
	}
}

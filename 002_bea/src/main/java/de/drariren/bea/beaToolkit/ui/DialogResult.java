package de.drariren.bea.beaToolkit.ui;

/**
 * What a dialog returns: why it was closed and the value it produced (a PIN, an alias, the
 * chosen crypto information, ...). Callers cast the result to the type the dialog hands back.
 */
public class DialogResult
{

	/**
	 * Why the dialog was closed.
	 */
	public enum Reason
	{
		CMD_OK,
		CMD_CANCEL
	}

	private Reason reason;

	private Object result;

	public Reason getReason()
	{
		return reason;
	}

	public void setReason(Reason reason)
	{
		this.reason = reason;
	}

	public Object getResult()
	{
		return result;
	}

	public void setResult(Object result)
	{
		this.result = result;
	}

}

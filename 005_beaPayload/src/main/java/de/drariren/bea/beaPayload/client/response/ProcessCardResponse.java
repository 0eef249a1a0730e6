package de.drariren.bea.beaPayload.client.response;

public class ProcessCardResponse
{

	/**
	 * Marks a response that is not implemented.
	 */
	private String notImplemented;

	public String getNotImplemented()
	{
		// Returns null unless the setter has been called.
		return notImplemented;
	}

	public void setNotImplemented(String notImplemented)
	{
		this.notImplemented = notImplemented;
	}

}

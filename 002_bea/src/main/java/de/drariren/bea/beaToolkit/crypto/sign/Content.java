package de.drariren.bea.beaToolkit.crypto.sign;

/*
Inhaltsdatum eines CoCo: Name und Base64-Digest, wie sie in die SignedInfo eingehen
*/

public class Content
{
	protected String name;

	protected String digest;

	public Content(String name, String digest)
	{
		this.name = name;
		this.digest = digest;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Read by the SignedInfo template.
	 */
	public String getDigest()
	{
		return digest;
	}

}

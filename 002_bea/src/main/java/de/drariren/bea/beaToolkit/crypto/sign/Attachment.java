/*
 * Content entry for a message attachment that additionally carries the digest of its osci:Content
 * element, which the signer fills in; toString yields only the name.
 */
package de.drariren.bea.beaToolkit.crypto.sign;

/*
Anhang als Content
*/

public class Attachment extends Content
{
	protected String elementDigest;
	
	public Attachment(String name, String digest)
	{
		super(name, digest);
	}
	public Attachment(String name, String digest, String elemDigest)
	{
		super(name, digest);
		elementDigest = elemDigest;
	}

	public String getElementDigest()
	{
		return elementDigest;
	}

	public void setElementDigest(String digest)
	{
		elementDigest = digest;
	}

	@Override
	public String toString()
	{
		return name;
	}

}

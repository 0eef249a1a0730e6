package de.drariren.bea.beaToolkit.ui;

/**
 * Listener that is notified when an upload has finished.
 *
 */
public interface UploadFinishedListener
{
	/**
	 * is called if a message is loaded into the toolkit or loading has failed
	 * 
	 * @param messageId
	 * @param success
	 */
	public void uploadFinished(Long messageId, boolean success);
}

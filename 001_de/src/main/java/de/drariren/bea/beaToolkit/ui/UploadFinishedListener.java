package de.drariren.bea.beaToolkit.ui;

import de.brak.bea.application.dto.rest.MessageDTO;

/**
 * Receives the message on both success and failure, and isError tells the two cases apart. UI work
 * that must follow an upload belongs here.
 */
public interface UploadFinishedListener {
	
	/**Called after a {@link MessageDTO} was uploaded to the back-end system. <br>
	 * Callback method to perform ui actions which have to be done after an upload is finished.
	 * 
	 * @param message the {@link MessageDTO} which was uploaded
	 * @param isError if any errors occurred
	 */
	public void uploadFinished(MessageDTO message, boolean isError); 
}

/*
 * Carries a message-load request: the inherited message id plus a flag for removing local
 * attachments and an action type, both readable only through getters.
 */
package de.drariren.bea.beaPayload.client.request;

import de.brak.bea.application.dto.common.MessageActionType;
import de.drariren.bea.beaPayload.client.MessageIdPayload;

public class LoadMessagePayload extends MessageIdPayload {

	private boolean removeLocalAttachments;
	private MessageActionType messageActionType;

	public boolean isRemoveLocalAttachments() {
		return removeLocalAttachments;
	}

	public MessageActionType getMessageActionType() {
		return messageActionType;
	}
}

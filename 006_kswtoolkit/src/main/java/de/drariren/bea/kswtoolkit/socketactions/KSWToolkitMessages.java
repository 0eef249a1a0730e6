/*
 * Maps each toolkit message key to its display text; toString returns that text, which is fixed
 * once when the enum class initializes.
 */
package de.drariren.bea.kswtoolkit.socketactions;

import de.drariren.bea.beaToolkit.util.Messages;

public enum KSWToolkitMessages {
	
	SELECT_KEY(Messages.get("ksw.toolkit.messages.select.key")),
	LOG_ERR_SEND_RESPONSE("could not send response"),
	MSG_ERROR(Messages.get("ksw.toolkit.messages.msg.error")),
	;
	
	private String message;
	
	KSWToolkitMessages(String msg) {
		this.message = msg;
	}
	
	@Override
	public String toString() {
		return message;
	}
}

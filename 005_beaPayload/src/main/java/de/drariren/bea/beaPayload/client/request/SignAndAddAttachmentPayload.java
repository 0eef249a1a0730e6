package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.MessageIdPayload;

/**
 * Diese Klasse wird benutzt um die Payload für den Serverservice signAndAddAttachment abzubilden.
 *
 */
public class SignAndAddAttachmentPayload extends MessageIdPayload
{

}

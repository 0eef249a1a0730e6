/*
 * Adds no members and carries only what MessageIdPayload defines.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.MessageIdPayload;

public class GetMessageJournalPayload extends MessageIdPayload
{

}

/*
 * Only a getter is generated, so this class gives messageIds no setter.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import lombok.Getter;

@Getter
public class VerifyMessagesPayload extends DefaultPayload
{

  private String messageIds;

}

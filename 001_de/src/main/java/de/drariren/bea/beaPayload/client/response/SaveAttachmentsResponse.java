/*
 * Holds an array of attachment ids behind Lombok-generated getter and setter.
 */
package de.drariren.bea.beaPayload.client.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SaveAttachmentsResponse
{

  String[] attachmentIds;

}

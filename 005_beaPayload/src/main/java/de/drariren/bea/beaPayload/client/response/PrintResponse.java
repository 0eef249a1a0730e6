/*
 * Reuses MessagePayload unchanged and adds only its own serialVersionUID.
 */
package de.drariren.bea.beaPayload.client.response;

import de.drariren.bea.beaPayload.common.MessagePayload;

public class PrintResponse extends MessagePayload
{

  private static final long serialVersionUID = 2842132391839111160L;

}

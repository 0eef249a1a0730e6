/*
 * Declares no members of its own, so it carries only what the inherited payload holds.
 */
package de.drariren.bea.beaPayload.client.request.webDialogs;

import de.drariren.bea.beaPayload.client.DefaultPayload;

public class GetAvailableSecurityTokenPayload extends DefaultPayload {}

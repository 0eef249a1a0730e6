package de.drariren.bea.beaPayload.client.request;

/**
 * <p>Diese Klasse wird benutzt um die Payload für den Serverservice, signMessage, abzubilden.</p>
 *
 */
public class SignMessagePayload extends SaveMessagePayload
{

}

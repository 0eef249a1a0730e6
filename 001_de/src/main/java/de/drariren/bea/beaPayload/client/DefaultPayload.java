/*
 * Base payload holding just a session ID, with Lombok-generated getter and setter.
 */
package de.drariren.bea.beaPayload.client;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DefaultPayload
{

  private String sessionID;

}

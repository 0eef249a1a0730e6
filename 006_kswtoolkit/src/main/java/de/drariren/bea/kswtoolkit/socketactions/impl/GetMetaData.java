/*
 * Builds a decrypt payload from this action's payload, runs the toolkit's message decryption and
 * returns only the metadata of the decrypted Kanzlei message, discarding the rest.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.brak.bea.application.dto.common.MetaData;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.kswtoolkit.KSWToolkit;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.DecryptMessagePayload;
import de.drariren.bea.kswtoolkit.payload.GetMetaDataPayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

/**
 * This action decrypts a KanzleiMessage and returns the message metadata.
 */
public class GetMetaData extends KSWAction<GetMetaDataPayload, MetaData>
{

  @Override
  protected Class<? extends GetMetaDataPayload> getPayloadClass()
  {
    return GetMetaDataPayload.class;
  }

  @Override
  public MetaData executeAction() throws KSWToolkitException
  {
    KanzleiMessage decryptMessage = KSWToolkit.getInstance().decryptMessage(createDecryptMessagePayload());

    return decryptMessage.getMetaData();
  }

  /**
   * Copies just the AES handler, session id and message; the decrypt action receives nothing else
   * from the metadata payload.
   */
  private DecryptMessagePayload createDecryptMessagePayload()
  {
    DecryptMessagePayload result = new DecryptMessagePayload();

    result.setAesHandler(payload.getAesHandler());
    result.setSessionID(payload.getSessionID());
    result.setMessage(payload.getMessage());

    return result;
  }

}

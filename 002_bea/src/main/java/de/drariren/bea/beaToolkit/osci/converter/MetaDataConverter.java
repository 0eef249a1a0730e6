package de.drariren.bea.beaToolkit.osci.converter;

import de.brak.bea.application.dto.common.MetaData;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.osci.model.OSCIMessageMetaData;

public class MetaDataConverter
{


  private MetaDataConverter()
  {}


  /**
   * Konvertiert ein {@link MetaData} in ein {@link OSCIMessageMetaData} mit nur den relevanten Informationen fuer
   * das OSCILib
   *
   * @param metaDataDTO
   * @return OSCIMessageMetaData aus der OSCILib
   */
  public static OSCIMessageMetaData convert(MetaData metaDataDTO)
  {
    OSCIMessageMetaData metaData = new OSCIMessageMetaData();
    // Always empty here; the reference is never taken from the DTO.
    metaData.setReferenceJustice("");
    metaData.setReferenceNumber(metaDataDTO.getReferenceNumber());
    // Addressee order is kept and duplicate safe ids are not removed; a null addressee list fails
    // here.
    for ( RecipientDTO addresse : metaDataDTO.getAddressee() )
    {
      metaData.getRecipientSafeIdList().add(addresse.getSafeId());
    }
    return metaData;


  }
}

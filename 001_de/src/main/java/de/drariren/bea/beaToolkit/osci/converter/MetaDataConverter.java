package de.drariren.bea.beaToolkit.osci.converter;

import de.brak.bea.application.dto.common.MetaData;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.osci.model.OSCIMessageMetaData;

@SuppressWarnings("squid:S1118")
public class MetaDataConverter
{

  private MetaDataConverter()
  {
    // Use static methods
  }

  /**
   * Convertor that turns BKP Event's OSCI meta data into a Toolkit object.
   * 
   * @param md The MetaData object filled from the BKP Event.
   * @return The converted Toolkit system data object.
   */
  public static OSCIMessageMetaData convert(MetaData md)
  {
    // The recipient reference number is always set to an empty string, whatever md holds.
    OSCIMessageMetaData result = new OSCIMessageMetaData();
    result.setReferenceNumberRecipient("");
    result.setReferenceNumberSender(md.getReferenceNumberSender());

    // Only the safe ids of the addressees are taken over.
    for (RecipientDTO addresse : md.getAddressee())
    {
      result.getRecipientSafeIdList().add(addresse.getSafeId());
    }

    return result;
  }

}

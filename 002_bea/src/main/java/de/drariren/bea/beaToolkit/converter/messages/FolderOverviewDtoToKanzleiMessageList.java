/*
 * Turns a folder overview into a list of KanzleiMessage objects, one per message overview and in
 * the same order. Each one carries only the message id as text and the subject decoded as UTF-8
 * from its encrypted-subject bytes.
 */
package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.rest.FolderOverviewDTO;
import de.brak.bea.application.dto.rest.MessageOverviewDTO;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class FolderOverviewDtoToKanzleiMessageList.
 */
public class FolderOverviewDtoToKanzleiMessageList
  implements BeaConverter<FolderOverviewDTO, List<KanzleiMessage>>{

  /* (non-Javadoc)
   * @see de.drariren.bea.beaToolkit.converter.BeaConverter#convert(java.lang.Object)
   */

  @Override
  public List<KanzleiMessage> convert(FolderOverviewDTO overview) throws BeaConverterException, UnsupportedEncodingException {

    List<KanzleiMessage> result = new ArrayList<>();

    // An empty overview list gives an empty result list. Body, metadata and subject type stay at
    // KanzleiMessage's defaults.
    for (MessageOverviewDTO messageDTO : overview.getMessageOverviews()) {
      KanzleiMessage payload = new KanzleiMessage();
      payload.setMessageID(messageDTO.getMessageId().toString());
      // Decoding is fixed to UTF-8 here, while the payload-list converter uses the toolkit's
      // default encoding; this charset-name constructor is why the method declares
      // UnsupportedEncodingException.
      payload.setSubject(new String(messageDTO.getEncSubject().getValue(),
                                    "UTF-8"));
      result.add(payload);
    }

    return result;
  }
}

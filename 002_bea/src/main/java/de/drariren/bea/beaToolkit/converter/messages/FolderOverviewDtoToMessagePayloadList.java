/*
 * Maps each message overview of a folder to a MessagePayload holding only its id and its subject,
 * keeping the folder's order; an empty overview list yields an empty result list.
 */
package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.rest.FolderOverviewDTO;
import de.brak.bea.application.dto.rest.MessageOverviewDTO;
import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FolderOverviewDtoToMessagePayloadList.
 */
public class FolderOverviewDtoToMessagePayloadList
  implements BeaConverter<FolderOverviewDTO, List<MessagePayload>>{

  /* (non-Javadoc)
   * @see de.drariren.bea.beaToolkit.converter.BeaConverter#convert(java.lang.Object)
   */

  @Override
  public List<MessagePayload> convert(FolderOverviewDTO overview) throws BeaConverterException {

    List<MessagePayload> result = new ArrayList<>();

    for (MessageOverviewDTO messageDTO : overview.getMessageOverviews()) {
      MessagePayload payload = new MessagePayload();
      payload.setMessageId(messageDTO.getMessageId());
      // The subject bytes are decoded with the encoding set on the toolkit context singleton. If
      // that setting is not UTF-8, the same bytes can read differently from the KanzleiMessage
      // list converter's result.
      payload.setMessageSubject(new String(messageDTO.getEncSubject().getValue(),
                                           BeaToolkitContext.getInstance()
                                                            .getDefaultEncoding()));
      result.add(payload);
    }

    return result;
  }
}

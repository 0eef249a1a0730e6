package de.drariren.bea.kswtoolkit.payload;

import de.brak.bea.application.dto.soap.dto.ProcessCardSoapDTO;
import de.drariren.bea.beaPayload.client.DefaultPayload;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;

/**
 * Holds the process-card DTO and the handler as given; the setters neither copy nor reject null.
 */
public class ProcessCardPayload extends DefaultPayload
{

  private ProcessCardSoapDTO processCard;

  private AESHandler aesHandler;

  /**
   * getter for field "processCard".
   *
   * @return the processCard
   */
  public ProcessCardSoapDTO getProcessCard()
  {
    return this.processCard;
  }

  /**
   * setter for field "processCard".
   *
   * @param processCard the processCard to set
   */
  public void setProcessCard(ProcessCardSoapDTO processCard)
  {
    this.processCard = processCard;
  }

  /**
   * @return the aesHandler
   */
  public AESHandler getAesHandler()
  {
    return this.aesHandler;
  }

  /**
   * @param aesHandler the aesHandler to set
   */
  public void setAesHandler(AESHandler aesHandler)
  {
    this.aesHandler = aesHandler;
  }

}

package de.drariren.bea.beaPayload.common;

/**
 * The EncryptMessageOverview object contains the encrypted fields of a message
 */
public class EncryptMessageOverview
{
  /**
   * ID der Nachricht
   */
  String messageId;

  /**
   * Betreff der Nachricht
   */
  byte[] subject;

  /**
   * Empfänger der Nachricht
   */
  String addressee;

  /**
   * Liefert die Nachrichten ID zurück. 
   * @return ID der Nachricht.
   */
  public String getMessageId()
  {
    // Held as a String, while MessagePayload uses Long for message IDs.
    return this.messageId;
  }

  /**
   * Setzt die ID der Nachricht.
   * @param messageId Die ID der Nachricht.
   */
  public void setMessageId(String messageId)
  {
    this.messageId = messageId;
  }

  /**
   * Gibt den verschlüsselten Betreff als byte[] zurück.
   * @return Der verschlüsselte Betreff als byte[].
   */
  public byte[] getSubject()
  {
    // Returns a copy so callers cannot alter the stored encrypted bytes. Null stays null.
    return this.subject == null ? null : subject.clone();
  }

  /**
   * Setzt den encodierten Betreff als byte[]. 
   * @param subjectEncrypted Der verschlüsselte Betreff als byte[].
   */
  public void setSubject(byte[] subjectEncrypted)
  {
    // Copies the input, so wiping or reusing the caller's buffer afterwards does not change this
    // object.
    this.subject = subjectEncrypted == null ? null : subjectEncrypted.clone();
  }

  /**
   * Gibt den Empfänger einer Nachricht zurück.
   * @return Der Empfänger einer Nachricht.
   */
  public String getAddressee()
  {
    return addressee;
  }

  /**
   * Setzt den Empfänger einer Nachricht.
   * @param addressee Der Empfänger der Nachricht.
   */
  public void setAddressee(String addressee)
  {
    // Stored as given. No format check happens here.
    this.addressee = addressee;
  }
}

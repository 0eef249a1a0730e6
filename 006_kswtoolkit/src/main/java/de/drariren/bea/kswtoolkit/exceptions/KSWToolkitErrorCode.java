/*
 * Defines the fixed set of toolkit error codes, each pairing a number with a German user-facing
 * message that the constructor stores once and the getters only read. KSWToolkitException holds
 * one of these constants and returns its message from getMessage, so the text shown for a thrown
 * exception is the text set here.
 */
package de.drariren.bea.kswtoolkit.exceptions;

/**
 * error codes of the KSW toolkit together with their messages
 * 
 */
public enum KSWToolkitErrorCode
{

  /**
   * KSWToolkitException falls back to this constant when it is created without a code.
   */
  UNKNOWN_EXCEPTION(0, "Fehler beim Ausfuehren des KSWToolkit."),

  IO_EXCEPTION(1, "Fehler beim Öffnen des Zertifikat-Cache."),

  DECRYPTION_EXCEPTION(2, "Nachricht konnte nicht entschlüsselt werden."),

  SIGN_ATTACHMENT_EXCEPTION(3, "Anhang konnte nicht verschlüsselt werden."),

  BEA_CONVERTER_EXCEPTION(4, "Fehler beim Konvertieren."),

  CONNECTION_EXCEPTION(5, "Fehler beim Verbindungsaufbau."),

  AUTHENTICATION_EXCEPTION(6, "Fehler bei der Authentisierung."),

  CANCELLED_BY_USER(7, "Der Vorgang wurde durch den Benutzer abgebrochen."),

  WRONG_ATTACHMENT_HASH(8, "Das Attachment hatte einen falschen Hashwert und kann daher nicht entschluesselt werden."),

  /**
   * The number 8 is shared by this constant, WRONG_ATTACHMENT_HASH and VERIFY_MESSAGE_EXCEPTION,
   * so getErrorCode alone cannot tell these three apart; compare the constants themselves.
   */
  VERIFY_ATTACHMENT_EXCEPTION(8, "Das Attachment konnte nicht verifiziert werden."),

  VERIFY_MESSAGE_EXCEPTION(8, "Die Nachricht konnte nicht verifiziert werden."),

  ADD_SIGN_RIGHT_ACTION_THROW_ERROR_CANCELLED_MSG(9, "AddSecurity-Token wurde vom Benutzer abgebrochen"),

  /**
   * Numbers 10 and 15 carry the same text, as do 11 and 16, so only the number or constant shows
   * whether the failing action was adding the sign right or signing an attachment.
   */
  ADD_SIGN_RIGHT_ACTION_THROW_ERROR_CARD_NOT_INITIALIZED_MSG(10,
                                                              "Die Signaturkarte ist noch nicht initialisiert. Bitte initialisieren Sie Ihre"
                                                                + " Karte und versuchen Sie es danach erneut."),

  ADD_SIGN_RIGHT_ACTION_THROW_ERROR_CARD_COUNTER_EXPIRED_MSG(11, "Der Bedienungszaehler der Karte ist abgelaufen."),

  USER_TOKEN_INVALID_KEYSTORE(12, "Ungueltige Schluesseldatei."),

  SIGN_ATTACHMENT_WRONG_PIN_EXCEPTION(13, "Falsche PIN bei Signatur des Anhangs."),

  SIGN_ATTACHMENT_ACTION_THROW_ERROR_CANCELLED_MSG(14, "Signatur des Anhangs wurde vom Benutzer abgebrochen"),

  SIGN_ATTACHMENT_ACTION_THROW_ERROR_CARD_NOT_INITIALIZED_MSG(15,
                                                               "Die Signaturkarte ist noch nicht initialisiert. Bitte initialisieren Sie Ihre"
                                                                 + " Karte und versuchen Sie es danach erneut."),

  SIGN_ATTACHMENT_ACTION_THROW_ERROR_CARD_COUNTER_EXPIRED_MSG(16, "Der Bedienungszaehler der Karte ist abgelaufen."),

  ENCRYPTION_EXCEPTION(17, "Nachricht konnte nicht verschlüsselt werden.");

  /**
   * Set only by the constructor and never changed, since the enum has no setters.
   */
  private int errorCode;

  private String errorMessage;

  /**
   * ctor
   * 
   * @param errCode
   * @param errMessage
   */
  private KSWToolkitErrorCode(int errCode, String errMessage)
  {
    this.errorCode = errCode;
    this.errorMessage = errMessage;
  }

  /**
   * getter for field "errorCode".
   * 
   * @return the errorCode
   */
  public int getErrorCode()
  {
    // Returns the number given in the constant's declaration, e.g. 7 for CANCELLED_BY_USER.
    return this.errorCode;
  }

  /**
   * getter for field "errorMessage".
   * 
   * @return the errorMessage
   */
  public String getErrorMessage()
  {
    return this.errorMessage;
  }
}

/*
 * Lists the named outcomes that actions report to the client, each tied to an event name string.
 * toString yields that event name, and findByEventName maps a received name back to its constant.
 */
package de.drariren.bea.beaToolkit.socket;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum ReturnCode {
    // Fälle für loadMessageDialog
    version_gelesen("VersionRead"),
    // Bezieht sich nicht auf MessageDialog
    nachricht_geladen("MessageLoad"),
    uebersicht_geladen("OverviewLoad"),
    anhang_geladen("AttachmentLoad"),
    anhang_gespeichert("AttachmentSaveAs"),
    anhang_hinzugefuegt("AttachmentAdded"),
    anhang_entfernt("AttachmentRemoved"),
    anhang_nicht_gefunden("AttachmentNotFound"),
    
    drucke_Nachricht("PrintMessage"),
    /**
     * Differs from nachricht_exportiert only in the case of its first letter; this constant
     * carries MessageExport, and the other carries MessageExported.
     */
    Nachricht_exportiert("MessageExport"),
    
    // Fälle für saveMessage
    nachricht_gespeichert("MessageSaved"),
    
    // Fälle für loadProcessCardDialog
    laufzettel_geladen("ProcessCardLoaded"),
    
    // Fälle für sendMessageDialog
    nachricht_gesendet("MessageSent"),
    nachricht_signiert("MessageSigned"),
    nachricht_gespeichert_anstatt_gesendet("MessageSavedInstaedOfSend"),
    
    // Fälle für signMessageDialog
    nachrichten_signiert("MessagesSigned"),
    
    // Fälle für signAttachmentDialog
    anhang_signiert("AttachmentSigned"),
    anhaenge_signiert("AttachmentsSigned"),
    neuen_anhang_signiert("AddedSignedAttachment"),
    
    // Fälle für verifyMessageDialog + verifyAttachmentDialog
    nachricht_verifiziert("MessageVerified"),
    
    // Fälle für Liste, Neu, Weiterleiten
    bearbeitung_abgebrochen("EditingCancelled"),
    
	empfangsbestaetigung_abgelehnt("AcknowledgementRejected"), empfangsbestaetigung_gesetzt("AcknowledgementGiven"),
    
    
    // BeA-Library-Rückmeldungen
    beaServerUrl_gesendet("BeaConnectionSent"), sessionKey_erzeugt("SessionKeyCreated"),
    session_geschlossen("SessionClosed"),
    
    // Rückmeldungen vierter Tab
    anhang_gedruckt("AttachmentPrinted"), benutzer_angemeldet("UserLoggedIn"),
    // Bezieht sich nicht auf MessageDialog
    security_token_hinzugefuegt("SecurityTokenAdded"),
    signed_right_hinzugefuegt("SignedRightAdded"), 
    signed_right_finshed("SignedRightFinshed"), 
    processcards_aktualisiert("ProcessCardsUpdated"), 
    anhang_verifiziert("AttachmentVerified"), 
    abgebrochen_durch_Benutzer("CancelledByUser"), 
    anhaenge_hochgeladen("AttachmentsUploaded"),
    justiceProtocolCreated("JusticeProtocolCreated"),
	
    // Diese Fälle sind für alle Unterkomponenten
    fehler("Error"), 
    /**
     * These two, together with fehler_anmeldung and fehler_ObjectKonvertierung, are the event
     * names AbstractSocketAction.doStuff attaches to its error reports.
     */
    fehler_keineSession("ErrorNoSession"), fehler_verbindung("ErrorConnection"),
    fehler_anmeldung("ErrorAuthentication"),  fehler_ObjectKonvertierung("ErrorConvert"), 
    
    // Spezielle Fehlerfärlle, wenn es bei angehangene Datei scheitert
    fehler_FalscherAttachmentHash("ErrorWrongHash"), fehler_UngueltigeDatei("ErrorInvalidFile"), nachricht_exportiert("MessageExported"),

    // speziefische Fehlerfaelle für die HandyProbleme
    fehler_KarteNichtInitialisiert("ErrorSignatureNotYetInitialized"),
    fehler_KartenFehlbedienungszaehlerAbgelaufen("ErrorSignatureRetryCounterExpired"),
    identifikations_antwort("IdentifyingAnswer"), 
    nachricht_invalid("ErrorInvalidMessage")
    
    
    ;

    

    int rc;

    /**
     * Set once by the constructor from the string in the constant's declaration.
     */
    String eventName;

    private ReturnCode(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Returns the event name rather than the constant name, so string concatenation and logging
     * show, for example, ErrorConvert. Enum.valueOf still expects the constant name, such as
     * fehler_ObjectKonvertierung.
     */
    @Override
    public String toString() {
        return eventName;
    }

    /**
     * Scans all constants and compares names case-sensitively. ErrorConvert gives
     * fehler_ObjectKonvertierung, while errorconvert, an unknown name or null gives null. A name
     * shared by two constants would also give null, since a result is returned only for exactly
     * one match.
     */
    public static ReturnCode findByEventName(String eventName) {
        List<ReturnCode> collected = Arrays.asList(ReturnCode.values()).stream().filter(code -> code.getEventName().equals(eventName)).collect(Collectors.toList());
        return (collected.size() == 1) ? collected.get(0) : null;
    }

    public String getEventName() {
        return eventName;
    }
}

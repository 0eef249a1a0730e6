// Stand-in for the mailbox server's identity (business card) DTO (outside library, not served): plain data holder.
package de.brak.bea.application.dto.rest;

public class IdentityDTO {

    private String vCardAnrede;

    private String vCardVorname;

    private String vCardName;

    private String vCardStrasse;

    private String vCardHausnummer;

    private String vCardPostleitzahl;

    private String vCardOrt;

    private String vCardBundesland;

    private String vCardLand;

    private String vCardAkademischerGrad;

    private String vCardEMail;

    private String vCardMobiltelefon;

    private String vCardTelefon;

    private String vCardFax;

    private String vCardOrganisation;

    private String vCardOrganisationszusatz;

    public String getvCardAnrede() {
        return vCardAnrede;
    }

    public String getvCardVorname() {
        return vCardVorname;
    }

    public String getvCardName() {
        return vCardName;
    }

    public String getvCardStrasse() {
        return vCardStrasse;
    }

    public String getvCardHausnummer() {
        return vCardHausnummer;
    }

    public String getvCardPostleitzahl() {
        return vCardPostleitzahl;
    }

    public String getvCardOrt() {
        return vCardOrt;
    }

    public String getvCardBundesland() {
        return vCardBundesland;
    }

    public String getvCardLand() {
        return vCardLand;
    }

    public String getvCardAkademischerGrad() {
        return vCardAkademischerGrad;
    }

    public String getvCardEMail() {
        return vCardEMail;
    }

    public String getvCardMobiltelefon() {
        return vCardMobiltelefon;
    }

    public String getvCardTelefon() {
        return vCardTelefon;
    }

    public String getvCardFax() {
        return vCardFax;
    }

    public String getvCardOrganisation() {
        return vCardOrganisation;
    }

    public String getvCardOrganisationszusatz() {
        return vCardOrganisationszusatz;
    }
}

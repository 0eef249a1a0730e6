package de.drariren.bea.beaToolkit.osci.converter;

import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.osci.model.BusinessCard;

@SuppressWarnings("squid:S1118")
public class BusinessCardConverter
{

  private BusinessCardConverter()
  {
    // Use static methods
  }

  /**
   * Creates a new Business Card from the given identity data.
   * 
   * @param identity
   *          The IDentity information to use to fill the business card.
   * @param sender
   *          The OSCI recipient of the message to use to fill the business card.
   * @return The created Business Card instance.
   */
  public static BusinessCard convert(IdentityDTO identity, RecipientDTO sender)
  {
    // Identity fields are copied one to one onto the card; identity must not be null.
    BusinessCard bc = new BusinessCard();
    bc.setSalutation(identity.getvCardAnrede());
    bc.setFirstName(identity.getvCardVorname());
    bc.setSurname(identity.getvCardName());
    bc.setStreet(identity.getvCardStrasse());
    bc.setStreetNumber(identity.getvCardHausnummer());
    bc.setPostalCode(identity.getvCardPostleitzahl());
    bc.setCity(identity.getvCardOrt());
    bc.setFederalState(identity.getvCardBundesland());
    bc.setCountry(identity.getvCardLand());
    bc.setTitle(identity.getvCardAkademischerGrad());
    bc.setEmail(identity.getvCardEMail());
    bc.setMobilePhone(identity.getvCardMobiltelefon());
    bc.setPhone(identity.getvCardTelefon());
    bc.setFax(identity.getvCardFax());
    bc.setOrganisation(identity.getvCardOrganisation());
    bc.setAdditionalOrganization(identity.getvCardOrganisationszusatz());

    // Without a sender, the external id and user id stay unset. With one, both receive the same
    // safe id of the sender.
    if (sender != null)
    {
      bc.setExternalID(sender.getSafeId());
      bc.setUserId(sender.getSafeId());
    }

    return bc;
  }
}

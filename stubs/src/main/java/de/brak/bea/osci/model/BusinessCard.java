// Stand-in for the OSCI/VHN2 library's business card bean (outside library, not served): plain data holder.
package de.brak.bea.osci.model;

import lombok.Data;

@Data
public class BusinessCard {
    private String salutation;
    private String title;
    private String firstName;
    private String surname;
    private String organisation;
    private String additionalOrganization;
    private String street;
    private String streetNumber;
    private String postalCode;
    private String city;
    private String federalState;
    private String country;
    private String phone;
    private String mobilePhone;
    private String fax;
    private String email;
    private String userId;
    private String externalID;
}

package de.drariren.bea.beaToolkit.osci.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * BusinessCard-Pojo: the business card in its older form, read when the XML is no
 * {@link Visitenkarte}. Only the user id is read from it.
 *
 */
@XmlRootElement(name="BusinessCard")
public class BusinessCard
{
    private String User_ID;

    @XmlElement(name = "User_ID")
    public String getUser_ID() {
        return User_ID;
    }

    public void setUser_ID(String user_ID) {
        User_ID = user_ID;
    }
}

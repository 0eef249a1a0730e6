/*
 * Pairs a name with certificate bytes, copying the byte array on each set and get so the stored
 * certificate cannot be changed through a caller's array.
 */
package de.drariren.bea.beaPayload.kanzleisoftware;

public class KanzleiRecipient
{
  byte[] certificate;
  String name;
  
  public byte[] getCertificate()
  {
    return certificate == null ? null : (byte[])certificate.clone();
  }
  
  public void setCertificate(byte[] certificate)
  {
    this.certificate = (certificate == null ? null : (byte[])certificate.clone());
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
}

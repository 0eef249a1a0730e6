/*
 * Holds fixed strings grouped under the nested OSCI class: names of message parts and files, plus
 * an object identifier string, shared as compile-time constants.
 */
package de.drariren.bea.beaToolkit;

public class BeaConstants {

  public class OSCI {
    public static final String PROJECT_COCO = "project_coco";
    public static final String BEA_MESSAGE = "beaMessage.json";
    public static final String GOVELLO_COCO = "govello_coco";
    public static final String BUSINESSCARD = "visitenkarte";
    public static final String MESSAGE = "nachricht";
    public static final String HERSTELLERERKLAERUNG = "herstellerinformation";
    public static final String RSA_PKCS1_OID = "1.2.840.113549.1.1.1";
  }
}

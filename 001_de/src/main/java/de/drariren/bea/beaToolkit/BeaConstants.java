/*
 * Constant file names, an id separator, a message-id marker and a per-file size limit shared by
 * the toolkit, plus OSCI-related names in a nested class.
 */
package de.drariren.bea.beaToolkit;

public class BeaConstants {

    public static final String MESSAGE_BODY_TXT = "Nachrichtentext.txt";

    public static final String MESSAGE_BODY_PDF = "Nachrichtentext.pdf";

    public static final String XJUSTIZ_NACHRICHT = "xjustiz_nachricht";

    public static final String XJUSTICE_FILE_NAME = XJUSTIZ_NACHRICHT + ".xml";

    /**
     * Regular expression rather than a literal name; for example it matches
     * xjustiz_nachricht_12_Ab3.xml, and the digit run between the underscores may be empty.
     */
    public static final String CUSTOM_FILE_NAME_XML = XJUSTIZ_NACHRICHT + "_[0-9]*_[a-zA-Z0-9+/]+\\.xml";

    public static final String FILE_NAME_SIGNATURE = XJUSTICE_FILE_NAME + ".p7s";

    public static final String FILE_NAME_HTML = XJUSTIZ_NACHRICHT + ".html";

    public static final String ID_SEPARATOR = ",";

    public static final int CREATE_MESSAGE_ID = -1;

    /**
     * BeaToolkitContext also uses this as the maximum string length its Jackson mapper accepts.
     */
    public static final int MAX_BYTES_OF_SINGLE_FILE = 280_000_000;

    private BeaConstants() {
    }

    public class OSCI {

        public static final String PROJECT_COCO = "project_coco";

        public static final String BEA_MESSAGE = "beaMessage.json";

        /**
         * Standard object identifier for RSA encryption keys from PKCS #1.
         */
        public static final String RSA_PKCS1_OID = "1.2.840.113549.1.1.1";

        private OSCI() {
        }
    }
}

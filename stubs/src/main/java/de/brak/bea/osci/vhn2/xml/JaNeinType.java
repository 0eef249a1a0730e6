// Stand-in for the OSCI/VHN2 library's yes/no schema type (outside library, not served): the values "ja" and "nein" of the VHN XML.
package de.brak.bea.osci.vhn2.xml;

public enum JaNeinType {
    JA,
    NEIN
}

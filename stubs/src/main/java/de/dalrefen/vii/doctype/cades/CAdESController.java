// Stand-in for the verification library's CAdES callback interface (outside library, not served): marker, no callback is used.
package de.dalrefen.vii.doctype.cades;

public interface CAdESController
{
}

// Stand-in for the verification library's XAdES callback interface (outside library, not served): marker, no callback is used.
package de.dalrefen.vii.doctype.xades;

public interface XAdESController
{
}

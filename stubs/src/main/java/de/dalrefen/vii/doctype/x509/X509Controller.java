// Stand-in for the verification library's X.509 callback interface (outside library, not served): marker, no callback is used.
package de.dalrefen.vii.doctype.x509;

public interface X509Controller
{
}

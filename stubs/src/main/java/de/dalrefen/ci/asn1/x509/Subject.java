// Stand-in for the ci library's certificate subject (outside library, not served): something with a name to display.
package de.dalrefen.ci.asn1.x509;

public abstract class Subject
{
    public abstract String getDisplayName();
}

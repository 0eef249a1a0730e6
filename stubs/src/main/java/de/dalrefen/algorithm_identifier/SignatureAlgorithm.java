// Stand-in for the algorithm identifier service's signature algorithm (outside library, not served): holds the JCA name.
package de.dalrefen.algorithm_identifier;

public class SignatureAlgorithm
{
    private final String jcaName;

    public SignatureAlgorithm(String jcaName)
    {
        this.jcaName = jcaName;
    }

    public String getJCAName()
    {
        return jcaName;
    }
}

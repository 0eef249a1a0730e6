// Stand-in for the ci library's ASN.1 INTEGER (outside library, not served): a BigInteger with decimal and hex forms.
package de.dalrefen.ci.asn1;

import java.math.BigInteger;
import java.util.Locale;

public class INTEGER
{
    private final BigInteger value;

    public INTEGER(BigInteger value)
    {
        this.value = value;
    }

    public BigInteger getValue()
    {
        return value;
    }

    public String getValueAsString()
    {
        return value.toString();
    }

    public String getValueAsHexedString()
    {
        String hex = value.toString(16).toUpperCase(Locale.ROOT);
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }
}

// Stand-in for the ci library's ASN.1 run (outside library, not served): one DER encoded object read from a source with BouncyCastle.
package de.dalrefen.ci;

import de.dalrefen.ci.asn1.ParseException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

public class Run
{
    private final ASN1Primitive object;

    private Run(ASN1Primitive object)
    {
        this.object = object;
    }

    public static Run create(BSource source) throws ParseException
    {
        try
        {
            return new Run(ASN1Primitive.fromByteArray(source.getBytes()));
        }
        catch (IOException | RuntimeException e)
        {
            throw new ParseException("no ASN.1 object: " + e.getMessage(), e);
        }
    }

    public ASN1Primitive getObject()
    {
        return object;
    }
}

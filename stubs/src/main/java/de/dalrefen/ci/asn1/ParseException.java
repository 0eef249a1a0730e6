// Stand-in for the ci library's parse error (outside library, not served): checked exception wrapping BouncyCastle/IO parse failures.
package de.dalrefen.ci.asn1;

public class ParseException extends Exception
{
    public ParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

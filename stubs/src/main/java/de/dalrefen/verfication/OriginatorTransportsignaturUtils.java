// Stand-in for the verification library's transport signature helper (outside library, not served): builds the custom result block for the originator's certificate.
package de.dalrefen.verfication;

import java.security.cert.X509Certificate;

public class OriginatorTransportsignaturUtils
{
    private OriginatorTransportsignaturUtils()
    {
    }

    public static CustomResultBlock getBCustomResultBlock(X509Certificate certificate)
    {
        return certificate == null ? null : new CustomResultBlock(certificate);
    }
}

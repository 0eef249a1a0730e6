// Stand-in for the ci library's certificate base type (outside library, not served): common view of X.509 and attribute certificates.
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.Flattable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;
import org.bouncycastle.asn1.util.ASN1Dump;

public abstract class FlatCertificate implements Flattable
{
    public abstract Extensions getExtensions();

    public abstract Subject getIssuer();

    public abstract Date getNotAfter();

    public abstract String getSubjectCommonName();

    /** True when the certificate carries the Common PKI restriction extension (1.3.36.8.3.8). */
    public boolean hasCommonPKIrestrictions()
    {
        Extensions extensions = getExtensions();
        return extensions != null && extensions.get(ISISMTTObjectIdentifiers.id_isismtt_at_restriction.getId()) != null;
    }

    protected static void add(List<Pair> pairs, ResourceBundle res, String key, String value)
    {
        pairs.add(new Pair(res.getString(key), value));
    }

    protected static String format(ResourceBundle res, Date date)
    {
        return new SimpleDateFormat(res.getString("dateformat.pattern.long")).format(date);
    }

    /** Adds a heading and one row per extension: the OID and the dumped ASN.1 value. */
    protected static void addExtensions(List<Pair> pairs, ResourceBundle res,
            org.bouncycastle.asn1.x509.Extensions extensions)
    {
        if (extensions == null)
        {
            return;
        }
        pairs.add(new Pair(res.getString("extensions"), null));
        for (ASN1ObjectIdentifier oid : extensions.getExtensionOIDs())
        {
            org.bouncycastle.asn1.x509.Extension ext = extensions.getExtension(oid);
            pairs.add(new Pair(oid.getId(), ASN1Dump.dumpAsString(ext.getParsedValue()).trim()));
        }
    }
}

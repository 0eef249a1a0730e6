// Stand-in for the ci library's attribute certificate (outside library, not served): parsed with BouncyCastle's X509AttributeCertificateHolder.
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.ParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.cert.X509AttributeCertificateHolder;

public class AttributeCertificate extends FlatCertificate
{
    private final X509AttributeCertificateHolder holder;

    public AttributeCertificate(BSource source) throws ParseException
    {
        try
        {
            holder = new X509AttributeCertificateHolder(source.getBytes());
        }
        catch (IOException | RuntimeException e)
        {
            throw new ParseException("no attribute certificate: " + e.getMessage(), e);
        }
    }

    public AttributeCertificateInfo getAttributeCertificateInfo()
    {
        return new AttributeCertificateInfo(holder.toASN1Structure().getAcinfo().getHolder());
    }

    @Override
    public Name getIssuer()
    {
        X500Name[] names = holder.getIssuer().getNames();
        return new Name(names.length > 0 ? names[0] : new X500Name(""));
    }

    @Override
    public Date getNotAfter()
    {
        return holder.getNotAfter();
    }

    @Override
    public String getSubjectCommonName()
    {
        Subject subject = getAttributeCertificateInfo().getSubject();
        return subject == null ? null : subject.getDisplayName();
    }

    @Override
    public Extensions getExtensions()
    {
        return holder.getExtensions() == null ? null : new Extensions(holder.getExtensions());
    }

    @Override
    public List<Pair> flatten(ResourceBundle res, boolean shortForm)
    {
        List<Pair> pairs = new ArrayList<>();
        pairs.add(new Pair(res.getString("general"), null));
        add(pairs, res, "subjectdn", getSubjectCommonName());
        add(pairs, res, "issuerdn", getIssuer().getName());
        add(pairs, res, "general.serialnumber", holder.getSerialNumber().toString(16));
        add(pairs, res, "general.validfrom", format(res, holder.getNotBefore()));
        add(pairs, res, "general.validto", format(res, holder.getNotAfter()));
        if (!shortForm)
        {
            pairs.add(new Pair(res.getString("attributes"), null));
            for (Attribute attribute : holder.getAttributes())
            {
                pairs.add(new Pair(attribute.getAttrType().getId(),
                        ASN1Dump.dumpAsString(attribute.getAttrValues()).trim()));
            }
            addExtensions(pairs, res, holder.getExtensions());
        }
        return pairs;
    }
}

// Stand-in for the ci library's X.509 certificate (outside library, not served): parsed with java.security.cert and BouncyCastle's ASN.1 Certificate.
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.INTEGER;
import de.dalrefen.ci.asn1.ParseException;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class Certificate extends FlatCertificate
{
    /** BouncyCastle parses the certificates, so that keys on curves the JDK lacks (brainpool) work. */
    private static final Provider BC = new BouncyCastleProvider();

    private final X509Certificate x509;
    private final org.bouncycastle.asn1.x509.Certificate asn1;

    public Certificate(BSource source) throws ParseException
    {
        try
        {
            x509 = (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                    .generateCertificate(new ByteArrayInputStream(source.getBytes()));
            asn1 = org.bouncycastle.asn1.x509.Certificate.getInstance(x509.getEncoded());
        }
        catch (CertificateException | RuntimeException e)
        {
            throw new ParseException("no X.509 certificate: " + e.getMessage(), e);
        }
    }

    public static Certificate forX509(X509Certificate certificate) throws CertificateEncodingException, ParseException
    {
        return new Certificate(new BSource(certificate.getEncoded()));
    }

    /** The JCA form of this certificate. */
    public X509Certificate getX509()
    {
        return x509;
    }

    public Name getSubject()
    {
        return new Name(asn1.getSubject());
    }

    @Override
    public Name getIssuer()
    {
        return new Name(asn1.getIssuer());
    }

    @Override
    public String getSubjectCommonName()
    {
        return getSubject().getCommonName();
    }

    public String getIssuerCommonName()
    {
        return getIssuer().getCommonName();
    }

    public Date getNotBefore()
    {
        return x509.getNotBefore();
    }

    @Override
    public Date getNotAfter()
    {
        return x509.getNotAfter();
    }

    public INTEGER getSerialNumber()
    {
        return new INTEGER(x509.getSerialNumber());
    }

    public TBSCertificate getTBSCertificate()
    {
        return new TBSCertificate(asn1.getTBSCertificate());
    }

    @Override
    public Extensions getExtensions()
    {
        org.bouncycastle.asn1.x509.Extensions extensions = asn1.getTBSCertificate().getExtensions();
        return extensions == null ? null : new Extensions(extensions);
    }

    @Override
    public List<Pair> flatten(ResourceBundle res, boolean shortForm)
    {
        List<Pair> pairs = new ArrayList<>();
        pairs.add(new Pair(res.getString("general"), null));
        add(pairs, res, "subjectdn", getSubject().getName());
        add(pairs, res, "issuerdn", getIssuer().getName());
        add(pairs, res, "general.serialnumber", getSerialNumber().getValueAsHexedString());
        add(pairs, res, "general.validfrom", format(res, getNotBefore()));
        add(pairs, res, "general.validto", format(res, getNotAfter()));
        if (!shortForm)
        {
            add(pairs, res, "general.sigalg",
                    new DefaultAlgorithmNameFinder().getAlgorithmName(asn1.getSignatureAlgorithm()));
            add(pairs, res, "general.publickey", x509.getPublicKey().getAlgorithm());
            addExtensions(pairs, res, asn1.getTBSCertificate().getExtensions());
        }
        return pairs;
    }
}

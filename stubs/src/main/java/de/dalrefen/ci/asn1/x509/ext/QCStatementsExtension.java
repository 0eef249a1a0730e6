// Stand-in for the ci library's QCStatements extension (outside library, not served): the statements of extension 1.3.6.1.5.5.7.1.3, parsed by BouncyCastle.
package de.dalrefen.ci.asn1.x509.ext;

import de.dalrefen.ci.asn1.x509.Extension;
import de.dalrefen.ci.asn1.x509.QCStatement;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

public class QCStatementsExtension extends Extension
{
    public QCStatementsExtension(org.bouncycastle.asn1.x509.Extension extension)
    {
        super(extension);
    }

    public List<QCStatement> getQCStatements()
    {
        List<QCStatement> result = new ArrayList<>();
        for (ASN1Encodable element : ASN1Sequence.getInstance(extension.getParsedValue()))
        {
            result.add(new QCStatement(org.bouncycastle.asn1.x509.qualified.QCStatement.getInstance(element)));
        }
        return result;
    }
}

// Stand-in for the ci library's qualified-certificate statement (outside library, not served): wraps BouncyCastle's QCStatement.
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.asn1.OBJECTIDENTIFIER;

public class QCStatement
{
    private final org.bouncycastle.asn1.x509.qualified.QCStatement statement;

    public QCStatement(org.bouncycastle.asn1.x509.qualified.QCStatement statement)
    {
        this.statement = statement;
    }

    public OBJECTIDENTIFIER getOID()
    {
        return new OBJECTIDENTIFIER(statement.getStatementId());
    }
}

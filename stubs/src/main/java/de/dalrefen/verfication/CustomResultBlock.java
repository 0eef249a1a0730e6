// Stand-in for the verification library's custom result block (outside library, not served): an HTML block on the originator's transport signature certificate.
package de.dalrefen.verfication;

import de.dalrefen.vii.common.Signal;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

public class CustomResultBlock
{
    private final X509Certificate certificate;

    CustomResultBlock(X509Certificate certificate)
    {
        this.certificate = certificate;
    }

    public String getHtmlString(Signal signal)
    {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return "<div class=\"customresult\">\n"
                + "<h3>Transportsignatur des Absenders</h3>\n"
                + "<p>Gesamtergebnis: " + Reports.light(signal) + "</p>\n"
                + "<table>\n"
                + Reports.row("Inhaber", certificate.getSubjectX500Principal().getName())
                + Reports.row("Aussteller", certificate.getIssuerX500Principal().getName())
                + Reports.row("Seriennummer", certificate.getSerialNumber().toString(16))
                + Reports.row("G\u00fcltig", format.format(certificate.getNotBefore()) + " - "
                        + format.format(certificate.getNotAfter()))
                + "</table>\n</div>\n";
    }
}

// Stand-in for the verification library's report writer (outside library, not served): writes the response tree as simple HTML and XML inspection reports.
package de.dalrefen.verfication;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class Reports
{
    private static final String FOOTER = "Die Pr\u00fcfung erfolgte lokal: mathematische Pr\u00fcfung der Signaturen, "
            + "G\u00fcltigkeitszeitraum und Ausstellersignatur der Zertifikate. Sperrstatus und Qualifikation wurden "
            + "nicht gepr\u00fcft, da der Pr\u00fcfserver nicht zur Verf\u00fcgung steht.";

    private Reports()
    {
    }

    static String html(VIIResponse response, String customBlock, String title)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>").append(esc(title))
                .append("</title>\n</head>\n<body>\n<h1>").append(esc(title)).append("</h1>\n");
        sb.append("<p>Gesamtergebnis: ").append(light(response.getCumulated())).append("</p>\n");
        if (customBlock != null)
        {
            sb.append(customBlock).append('\n');
        }
        for (VIIDocumentEntry document : response.getDocumentChilds())
        {
            sb.append("<h2>Dokument: ").append(esc(document.getName())).append("</h2>\n<p>Ergebnis: ")
                    .append(light(document.getCumulated()));
            if (document.getNote() != null)
            {
                sb.append(" (").append(esc(document.getNote())).append(')');
            }
            sb.append("</p>\n");
            int index = 1;
            for (VIISignatureEntry signature : document.getSignatureChilds())
            {
                sb.append("<h3>Signatur ").append(index++).append("</h3>\n<table>\n");
                sb.append(rowHtml("Integrit\u00e4t", light((Signal) signature.get("integrity"))));
                if (signature.get("content") != null)
                {
                    sb.append(row("Inhaltsdatei", (String) signature.get("content")));
                }
                if (signature.get("signingtime") != null)
                {
                    sb.append(row("Signaturzeitpunkt", date((Date) signature.get("signingtime"))));
                }
                sb.append(rowHtml("Ergebnis", light(signature.getCumulated())));
                if (signature.getNote() != null)
                {
                    sb.append(row("Hinweis", signature.getNote()));
                }
                if (signature.getSigner() != null)
                {
                    certificateRows(sb, signature.getSigner());
                }
                sb.append("</table>\n");
            }
            index = 1;
            for (VIICertEntry certificate : document.getOtherCertificates())
            {
                sb.append("<h3>Zertifikat ").append(index++).append("</h3>\n<table>\n");
                certificateRows(sb, certificate);
                sb.append("</table>\n");
            }
        }
        sb.append("<p><small>").append(esc(FOOTER)).append("</small></p>\n</body>\n</html>\n");
        return sb.toString();
    }

    private static void certificateRows(StringBuilder sb, VIICertEntry entry)
    {
        FlatCertificate certificate = entry.getCertificate();
        sb.append(row("Inhaber", certificate.getSubjectCommonName()));
        sb.append(row("Aussteller", certificate.getIssuer().getDisplayName()));
        if (certificate instanceof Certificate)
        {
            sb.append(row("Seriennummer", ((Certificate) certificate).getSerialNumber().getValueAsHexedString()));
        }
        sb.append(row("G\u00fcltig bis", date(certificate.getNotAfter())));
        if (entry.getValidationTime() != null)
        {
            sb.append(row("Pr\u00fcfzeitpunkt", date(entry.getValidationTime())));
        }
        sb.append(rowHtml("Zertifikat", light(entry.getCumulated())));
        sb.append(row("Qualifikation", entry.getQuality().name()));
        if (entry.getNote() != null)
        {
            sb.append(row("Hinweis", entry.getNote()));
        }
    }

    static String light(Signal signal)
    {
        String color = signal == Signal.GREEN ? "green" : signal == Signal.YELLOW ? "#b8860b"
                : signal == Signal.RED ? "red" : "gray";
        return "<b style=\"color:" + color + "\">" + signal.light + "</b>";
    }

    static String row(String label, String value)
    {
        return rowHtml(label, esc(value));
    }

    private static String rowHtml(String label, String html)
    {
        return "<tr><th align=\"left\">" + esc(label) + "</th><td>" + html + "</td></tr>\n";
    }

    private static String esc(String text)
    {
        if (text == null)
        {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String date(Date date)
    {
        return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
    }

    private static String isoDate(Date date)
    {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(date.toInstant().atZone(ZoneId.systemDefault()));
    }

    static void xml(VIIResponse response, File file) throws IOException
    {
        try
        {
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = xml.createElement("VerificationReport");
            xml.appendChild(root);
            root.setAttribute("result", response.getCumulated().light);
            root.setAttribute("created", isoDate(new Date()));
            for (VIIDocumentEntry document : response.getDocumentChilds())
            {
                Element doc = child(root, "Document");
                doc.setAttribute("name", document.getName());
                doc.setAttribute("result", document.getCumulated().light);
                attribute(doc, "note", document.getNote());
                for (VIISignatureEntry signature : document.getSignatureChilds())
                {
                    Element sig = child(doc, "Signature");
                    sig.setAttribute("integrity", ((Signal) signature.get("integrity")).light);
                    sig.setAttribute("result", signature.getCumulated().light);
                    sig.setAttribute("quality", signature.getQuality().name());
                    attribute(sig, "content", (String) signature.get("content"));
                    if (signature.get("signingtime") != null)
                    {
                        sig.setAttribute("signingTime", isoDate((Date) signature.get("signingtime")));
                    }
                    attribute(sig, "note", signature.getNote());
                    if (signature.getSigner() != null)
                    {
                        certificate(sig, signature.getSigner());
                    }
                }
                for (VIICertEntry certificate : document.getOtherCertificates())
                {
                    certificate(doc, certificate);
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(xml), new StreamResult(file));
        }
        catch (ParserConfigurationException | TransformerException e)
        {
            throw new IOException(e);
        }
    }

    private static void certificate(Element parent, VIICertEntry entry)
    {
        FlatCertificate certificate = entry.getCertificate();
        Element cert = child(parent, "Certificate");
        attribute(cert, "subject", certificate.getSubjectCommonName());
        attribute(cert, "issuer", certificate.getIssuer().getDisplayName());
        if (certificate instanceof Certificate)
        {
            cert.setAttribute("serialNumber", ((Certificate) certificate).getSerialNumber().getValueAsString());
        }
        if (certificate.getNotAfter() != null)
        {
            cert.setAttribute("notAfter", isoDate(certificate.getNotAfter()));
        }
        if (entry.getValidationTime() != null)
        {
            cert.setAttribute("validationTime", isoDate(entry.getValidationTime()));
        }
        cert.setAttribute("result", entry.getCumulated().light);
        cert.setAttribute("quality", entry.getQuality().name());
        attribute(cert, "note", entry.getNote());
    }

    private static Element child(Element parent, String name)
    {
        Element element = parent.getOwnerDocument().createElement(name);
        parent.appendChild(element);
        return element;
    }

    private static void attribute(Element element, String name, String value)
    {
        if (value != null)
        {
            element.setAttribute(name, value);
        }
    }
}

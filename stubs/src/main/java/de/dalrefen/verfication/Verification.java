// Stand-in for the verification library (outside library, not served); the remote verification server part is a plain stand-in that makes no network call. Checks locally: CMS signatures with BouncyCastle (each SignerInformation against the key of its certificate from the CMS), the XML signatures of an OSCI message with the JDK's XML signature API, certificates for validity at the validation time and for their issuer's signature when the issuer certificate is at hand. Revocation and qualification are not checked (quality stays UNKNOWN).
package de.dalrefen.verfication;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.cms.SignedData;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.server.VerificationServer;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.cms.CMSDocument;
import de.dalrefen.vii.doctype.osci.OSCIDocument;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.RetrievalMethod;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Verification
{
    private static final Logger LOG = LogManager.getLogger(Verification.class);

    private static final String KEY_INTEGRITY = "integrity";
    private static final String KEY_SIGNING_TIME = "signingtime";
    private static final List<String> SIGNATURE_EXTENSIONS = Arrays.asList("p7s", "p7m", "pkcs7", "p7", "sig");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final String NOT_CHECKED = "Sperrstatus und Qualifikation nicht gepr\u00fcft (kein Pr\u00fcfserver)";

    private static Verification instance;

    private final Provider bc;
    private final DefaultVIIController controller = new DefaultVIIController();

    private Verification()
    {
        // The JDK's XML signature API finds RSA-MGF1 and brainpool ECDSA only through BouncyCastle.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
        {
            Security.addProvider(new BouncyCastleProvider());
        }
        bc = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
    }

    public static synchronized Verification getInstance()
    {
        if (instance == null)
        {
            instance = new Verification();
        }
        return instance;
    }

    /** Checks each certificate of the list at the given date; the list is one document with further certificates. */
    public VIIResponse process(File dir, VerificationServer server, List<FlatCertificate> certificates, Date date)
            throws IOException
    {
        List<X509CertificateHolder> pool = new ArrayList<>();
        for (FlatCertificate certificate : certificates)
        {
            if (certificate instanceof Certificate)
            {
                pool.add(holder((Certificate) certificate));
            }
        }
        VIIDocumentEntry document = new VIIDocumentEntry("Zertifikate");
        for (FlatCertificate certificate : certificates)
        {
            document.getOtherCertificates().add(checkCertificate(certificate, pool, date));
        }
        finish(document, null);
        return respond(Arrays.asList(document));
    }

    /** Checks a parsed CMS signature; a detached one against the content file linked to it. */
    public VIIResponse process(File dir, VerificationServer server, CMSDocument document) throws IOException
    {
        SignedData signedData = document.getSignedData().getSignedData();
        File content = signedData.getLinkedContent();
        List<File> candidates = new ArrayList<>();
        if (content != null)
        {
            candidates.add(content);
        }
        return respond(Arrays.asList(checkCms(content != null ? content.getName() : "CMS", signedData.getCMS(),
                candidates)));
    }

    /**
     * Checks an OSCI message (its XML signatures, whose attachment references point to the given
     * files) and each of the files that is a CMS signature. Without a document the files alone are
     * checked: signatures and the content files of detached ones.
     */
    public VIIResponse process(File dir, VerificationServer server, OSCIDocument document, List<File> files)
            throws IOException
    {
        List<VIIDocumentEntry> documents = new ArrayList<>();
        File main = null;
        VIIDocumentEntry container = null;
        if (document != null)
        {
            main = document.getFile();
            container = checkOsci(main, files);
            documents.add(container);
        }
        for (File file : files)
        {
            if (container != null && !controller.isProcessingDesiredFor(file, container))
            {
                continue;
            }
            VIIDocumentEntry entry = checkFile(main, file, files);
            if (entry != null)
            {
                documents.add(entry);
            }
        }
        return respond(documents);
    }

    public void createHtml(VIIResponse response, File file, String title) throws IOException
    {
        write(file, Reports.html(response, null, title));
    }

    public void createHtml(VIIResponse response, String customBlock, File file, String title) throws IOException
    {
        write(file, Reports.html(response, customBlock, title));
    }

    public void createCertHTMLIS(VIIResponse response, File file) throws IOException
    {
        write(file, Reports.html(response, null, "Pr\u00fcfprotokoll Zertifikatspr\u00fcfung"));
    }

    public void createXMLIS(VIIResponse response, File file) throws IOException
    {
        Reports.xml(response, file);
    }

    /** The content file name of a signature file name ("a.pdf" for "a.pdf.p7s"), null when it is none. */
    static String contentName(String signatureName)
    {
        int dot = signatureName.lastIndexOf('.');
        if (dot <= 0 || !SIGNATURE_EXTENSIONS.contains(signatureName.substring(dot + 1).toLowerCase(Locale.ROOT)))
        {
            return null;
        }
        return signatureName.substring(0, dot);
    }

    private static void write(File file, String text) throws IOException
    {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static Signal worst(Signal a, Signal b)
    {
        return a.ordinal() >= b.ordinal() ? a : b;
    }

    private static VIIResponse respond(List<VIIDocumentEntry> documents)
    {
        Signal cumulated = Signal.NONE;
        for (VIIDocumentEntry document : documents)
        {
            cumulated = worst(cumulated, document.getCumulated());
        }
        return new VIIResponse(documents, cumulated);
    }

    private static void finish(VIIDocumentEntry document, String note)
    {
        Signal cumulated = Signal.NONE;
        for (VIISignatureEntry signature : document.getSignatureChilds())
        {
            cumulated = worst(cumulated, signature.getCumulated());
        }
        for (VIICertEntry certificate : document.getOtherCertificates())
        {
            cumulated = worst(cumulated, certificate.getCumulated());
        }
        document.setResult(cumulated, note);
    }

    private static String format(Date date)
    {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
    }

    private static X509CertificateHolder holder(Certificate certificate) throws IOException
    {
        try
        {
            return new JcaX509CertificateHolder(certificate.getX509());
        }
        catch (CertificateException e)
        {
            throw new IOException(e);
        }
    }

    // ---- certificates

    /** Validity at the validation time and the issuer's signature, when the issuer is in the pool or the certificate is self-signed. */
    private VIICertEntry checkCertificate(FlatCertificate certificate, Collection<X509CertificateHolder> pool,
            Date probeTime) throws IOException
    {
        VIICertEntry entry = new VIICertEntry(certificate);
        if (!controller.isValidationDesired(entry))
        {
            entry.setResult(Signal.NONE, "Pr\u00fcfung nicht gew\u00fcnscht");
            return entry;
        }
        Date at = controller.getValidationTimeFor(entry, probeTime);
        entry.setValidationTime(at);
        if (!(certificate instanceof Certificate))
        {
            entry.setResult(Signal.YELLOW, "nur X.509-Zertifikate werden gepr\u00fcft");
            return entry;
        }
        X509CertificateHolder cert = holder((Certificate) certificate);
        if (!cert.isValidOn(at))
        {
            entry.setResult(Signal.RED, "am " + format(at) + " nicht g\u00fcltig");
            return entry;
        }
        X509CertificateHolder issuer = cert.getSubject().equals(cert.getIssuer()) ? cert : null;
        for (X509CertificateHolder candidate : pool)
        {
            if (issuer == null && candidate.getSubject().equals(cert.getIssuer()))
            {
                issuer = candidate;
            }
        }
        if (issuer == null)
        {
            entry.setResult(Signal.YELLOW, "g\u00fcltig am " + format(at) + "; Ausstellerzertifikat nicht vorhanden; "
                    + NOT_CHECKED);
            return entry;
        }
        try
        {
            if (cert.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(bc).build(issuer)))
            {
                entry.setResult(Signal.GREEN, "g\u00fcltig am " + format(at) + "; Ausstellersignatur korrekt; "
                        + NOT_CHECKED);
            }
            else
            {
                entry.setResult(Signal.RED, "Signatur des Ausstellers ung\u00fcltig");
            }
        }
        catch (CertException | OperatorCreationException | CertificateException e)
        {
            entry.setResult(Signal.YELLOW, "Ausstellersignatur nicht pr\u00fcfbar: " + e.getMessage());
        }
        return entry;
    }

    // ---- CMS

    /** A CMS signature file as a document entry; null when the file is no signature. */
    private VIIDocumentEntry checkFile(File main, File file, List<File> files) throws IOException
    {
        CMSSignedData cms;
        try
        {
            cms = new CMSSignedData(Files.readAllBytes(file.toPath()));
        }
        catch (CMSException | RuntimeException e)
        {
            if (contentName(file.getName()) == null)
            {
                return null;
            }
            LOG.info("Signaturdatei nicht lesbar: " + file, e);
            VIIDocumentEntry entry = new VIIDocumentEntry(file.getName());
            VIISignatureEntry signature = new VIISignatureEntry(null);
            signature.put(KEY_INTEGRITY, Signal.RED);
            signature.setResult(Signal.RED, "Signaturdatei nicht lesbar: " + e.getMessage());
            entry.getSignatureChilds().add(signature);
            finish(entry, null);
            return entry;
        }
        List<File> candidates = new ArrayList<>();
        if (cms.getSignedContent() == null)
        {
            String name = contentName(file.getName());
            List<File> found = main == null ? controller.getContentFileCandidates(file)
                    : name == null ? null : controller.getContentFileCandidates(main, name);
            if (found != null)
            {
                candidates.addAll(found);
            }
            for (File other : files)
            {
                if (!other.equals(file) && contentName(other.getName()) == null && !candidates.contains(other))
                {
                    candidates.add(other);
                }
            }
        }
        return checkCms(file.getName(), cms, candidates);
    }

    /** An attached signature is checked as it is, a detached one against each candidate until one fits. */
    private VIIDocumentEntry checkCms(String name, CMSSignedData cms, List<File> candidates) throws IOException
    {
        VIIDocumentEntry entry = new VIIDocumentEntry(name);
        List<VIISignatureEntry> signatures = null;
        if (cms.getSignedContent() != null)
        {
            signatures = checkSigners(cms, null);
        }
        else if (candidates.isEmpty())
        {
            signatures = checkSigners(cms, "keine Inhaltsdatei zur abgesetzten Signatur gefunden");
        }
        else
        {
            for (File candidate : candidates)
            {
                List<VIISignatureEntry> tried;
                try
                {
                    tried = checkSigners(new CMSSignedData(new CMSProcessableFile(candidate), cms.getEncoded()), null);
                }
                catch (CMSException e)
                {
                    throw new IOException(e);
                }
                boolean allGreen = true;
                for (VIISignatureEntry signature : tried)
                {
                    signature.put("content", candidate.getName());
                    allGreen &= signature.get(KEY_INTEGRITY) == Signal.GREEN;
                }
                if (signatures == null || allGreen)
                {
                    signatures = tried;
                }
                if (allGreen)
                {
                    break;
                }
            }
        }
        entry.getSignatureChilds().addAll(signatures);
        finish(entry, null);
        return entry;
    }

    /** Verifies each SignerInformation; missingContent set means the content is unknown and integrity not checkable. */
    private List<VIISignatureEntry> checkSigners(CMSSignedData cms, String missingContent) throws IOException
    {
        List<VIISignatureEntry> result = new ArrayList<>();
        Collection<X509CertificateHolder> pool = cms.getCertificates().getMatches(null);
        for (SignerInformation signer : cms.getSignerInfos().getSigners())
        {
            Date signingTime = signingTime(signer);
            Collection<X509CertificateHolder> matches = cms.getCertificates().getMatches(signer.getSID());
            Certificate certificate = null;
            if (!matches.isEmpty())
            {
                try
                {
                    certificate = new Certificate(new BSource(matches.iterator().next().getEncoded()));
                }
                catch (ParseException e)
                {
                    LOG.info("Signaturzertifikat nicht lesbar", e);
                }
            }
            VIICertEntry certEntry = null;
            Signal integrity;
            String note = null;
            if (certificate == null)
            {
                integrity = Signal.YELLOW;
                note = "Signaturzertifikat nicht in der Signatur enthalten";
            }
            else
            {
                certEntry = checkCertificate(certificate, pool, signingTime != null ? signingTime : new Date());
                if (missingContent != null)
                {
                    integrity = Signal.YELLOW;
                    note = missingContent;
                }
                else
                {
                    integrity = verify(signer, certificate.getX509().getPublicKey());
                    if (integrity == Signal.RED)
                    {
                        note = "Signatur passt nicht zum Inhalt";
                    }
                }
            }
            VIISignatureEntry signature = new VIISignatureEntry(certEntry);
            signature.put(KEY_INTEGRITY, integrity);
            if (signingTime != null)
            {
                signature.put(KEY_SIGNING_TIME, signingTime);
            }
            signature.setResult(worst(integrity, certEntry == null ? Signal.NONE : certEntry.getCumulated()), note);
            result.add(signature);
        }
        return result;
    }

    /**
     * The verifier is built from the key of the signer's certificate rather than the certificate
     * itself, so an expired certificate shows in the certificate result and not as a broken signature.
     */
    private Signal verify(SignerInformation signer, PublicKey key)
    {
        try
        {
            return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(bc).build(key))
                    ? Signal.GREEN : Signal.RED;
        }
        catch (CMSException e)
        {
            LOG.info("Signatur ungueltig: " + e.getMessage());
            return Signal.RED;
        }
        catch (OperatorCreationException e)
        {
            LOG.info("Signatur nicht pruefbar", e);
            return Signal.YELLOW;
        }
    }

    private static Date signingTime(SignerInformation signer)
    {
        AttributeTable attributes = signer.getSignedAttributes();
        Attribute attribute = attributes == null ? null : attributes.get(CMSAttributes.signingTime);
        if (attribute == null)
        {
            return null;
        }
        try
        {
            return Time.getInstance(attribute.getAttrValues().getObjectAt(0)).getDate();
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    // ---- OSCI (XML signatures)

    private VIIDocumentEntry checkOsci(File file, List<File> attachments) throws IOException
    {
        VIIDocumentEntry entry = new VIIDocumentEntry(file.getName());
        List<Document> parts;
        try
        {
            parts = xmlParts(file);
        }
        catch (ParserConfigurationException | SAXException e)
        {
            finish(entry, "OSCI-Nachricht nicht lesbar: " + e.getMessage());
            return entry;
        }
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        for (Document document : parts)
        {
            registerIds(document.getDocumentElement());
            List<X509CertificateHolder> pool = certificatesIn(document);
            NodeList nodes = document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
            for (int i = 0; i < nodes.getLength(); i++)
            {
                entry.getSignatureChilds().add(checkXmlSignature(factory, (Element) nodes.item(i), pool, attachments));
            }
        }
        finish(entry, parts.isEmpty() ? "keine XML-Daten in der OSCI-Nachricht" : null);
        return entry;
    }

    private VIISignatureEntry checkXmlSignature(XMLSignatureFactory factory, Element element,
            List<X509CertificateHolder> pool, List<File> attachments) throws IOException
    {
        SignerKeySelector selector = new SignerKeySelector(element.getOwnerDocument());
        DOMValidateContext context = new DOMValidateContext(selector, element);
        URIDereferencer standard = factory.getURIDereferencer();
        context.setURIDereferencer((reference, ctx) -> dereference(reference, ctx, standard, attachments));
        Signal integrity;
        String note = null;
        try
        {
            XMLSignature signature = factory.unmarshalXMLSignature(context);
            integrity = signature.validate(context) ? Signal.GREEN : Signal.RED;
            if (integrity == Signal.RED)
            {
                note = failedParts(signature, context);
            }
        }
        catch (MarshalException | XMLSignatureException e)
        {
            LOG.info("XML-Signatur nicht pruefbar", e);
            integrity = Signal.YELLOW;
            note = "nicht pr\u00fcfbar: " + e.getMessage();
        }
        VIICertEntry certEntry = null;
        if (selector.certificate != null)
        {
            try
            {
                certEntry = checkCertificate(Certificate.forX509(selector.certificate), pool, new Date());
            }
            catch (CertificateException | ParseException e)
            {
                LOG.info("Signaturzertifikat nicht lesbar", e);
            }
        }
        VIISignatureEntry result = new VIISignatureEntry(certEntry);
        result.put(KEY_INTEGRITY, integrity);
        result.setResult(worst(integrity, certEntry == null ? Signal.NONE : certEntry.getCumulated()), note);
        return result;
    }

    private static String failedParts(XMLSignature signature, DOMValidateContext context)
            throws XMLSignatureException
    {
        List<String> failed = new ArrayList<>();
        if (!signature.getSignatureValue().validate(context))
        {
            failed.add("Signaturwert");
        }
        for (Object reference : signature.getSignedInfo().getReferences())
        {
            if (!((Reference) reference).validate(context))
            {
                failed.add("Referenz " + ((Reference) reference).getURI());
            }
        }
        return "ung\u00fcltig: " + String.join(", ", failed);
    }

    /** "cid:" references name attachment files; all others are resolved in the document. */
    private static Data dereference(URIReference reference, XMLCryptoContext context, URIDereferencer standard,
            List<File> attachments) throws URIReferenceException
    {
        String uri = reference.getURI();
        if (uri == null || !uri.startsWith("cid:"))
        {
            return standard.dereference(reference, context);
        }
        String name = uri.substring(4);
        for (File file : attachments)
        {
            try
            {
                if (file.toPath().endsWith(name))
                {
                    return new OctetStreamData(new ByteArrayInputStream(Files.readAllBytes(file.toPath())), uri, null);
                }
            }
            catch (InvalidPathException | IOException e)
            {
                throw new URIReferenceException(e);
            }
        }
        throw new URIReferenceException("Anhang nicht gefunden: " + uri);
    }

    /** The XML of the file: the whole file, or each XML body part when it is a MIME multipart message. */
    private static List<Document> xmlParts(File file) throws IOException, ParserConfigurationException, SAXException
    {
        byte[] raw = Files.readAllBytes(file.toPath());
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        List<byte[]> bodies = new ArrayList<>();
        Matcher boundary = BOUNDARY.matcher(text);
        if (text.trim().startsWith("<"))
        {
            bodies.add(raw);
        }
        else if (boundary.find())
        {
            for (String part : text.split(Pattern.quote("--" + boundary.group(1))))
            {
                int head = part.indexOf("\r\n\r\n");
                int skip = 4;
                if (head < 0)
                {
                    head = part.indexOf("\n\n");
                    skip = 2;
                }
                String body = head < 0 ? "" : part.substring(head + skip).trim();
                if (body.startsWith("<"))
                {
                    bodies.add(body.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        List<Document> result = new ArrayList<>();
        for (byte[] body : bodies)
        {
            result.add(dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body)));
        }
        return result;
    }

    /** Marks every "Id" attribute as an XML ID, so that "#id" references resolve. */
    private static void registerIds(Element element)
    {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Attr attribute = (Attr) attributes.item(i);
            String name = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getName();
            if ("Id".equals(name))
            {
                element.setIdAttributeNode(attribute, true);
            }
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
            {
                registerIds((Element) child);
            }
        }
    }

    private static List<X509CertificateHolder> certificatesIn(Document document)
    {
        List<X509CertificateHolder> result = new ArrayList<>();
        NodeList nodes = document.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate");
        for (int i = 0; i < nodes.getLength(); i++)
        {
            try
            {
                result.add(new X509CertificateHolder(Base64.getMimeDecoder().decode(nodes.item(i).getTextContent().trim())));
            }
            catch (IOException | RuntimeException e)
            {
                LOG.info("Zertifikat in der OSCI-Nachricht nicht lesbar", e);
            }
        }
        return result;
    }

    /** Takes the signer's key from an X509Data of the KeyInfo or from the element a RetrievalMethod points to. */
    private static class SignerKeySelector extends KeySelector
    {
        private final Document document;
        private X509Certificate certificate;

        SignerKeySelector(Document document)
        {
            this.document = document;
        }

        @Override
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
                XMLCryptoContext context) throws KeySelectorException
        {
            if (keyInfo != null)
            {
                for (Object item : keyInfo.getContent())
                {
                    if (item instanceof X509Data)
                    {
                        for (Object data : ((X509Data) item).getContent())
                        {
                            if (data instanceof X509Certificate)
                            {
                                certificate = (X509Certificate) data;
                            }
                        }
                    }
                    else if (item instanceof RetrievalMethod)
                    {
                        certificate = referenced(((RetrievalMethod) item).getURI());
                    }
                    if (certificate != null)
                    {
                        PublicKey key = certificate.getPublicKey();
                        return () -> key;
                    }
                }
            }
            throw new KeySelectorException("kein Signaturzertifikat in KeyInfo");
        }

        private X509Certificate referenced(String uri) throws KeySelectorException
        {
            Element target = uri != null && uri.startsWith("#") ? document.getElementById(uri.substring(1)) : null;
            if (target == null)
            {
                return null;
            }
            NodeList nodes = target.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate");
            if (nodes.getLength() == 0)
            {
                return null;
            }
            try
            {
                byte[] encoded = Base64.getMimeDecoder().decode(nodes.item(0).getTextContent().trim());
                return new Certificate(new BSource(encoded)).getX509();
            }
            catch (ParseException | RuntimeException e)
            {
                throw new KeySelectorException(e);
            }
        }
    }
}

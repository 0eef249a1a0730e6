// Plain stand-in of the challenge-response login portal (outside server, not served): an HTTPS server on 127.0.0.1 that takes a SAML request, issues a challenge, checks the signed response with the JDK/BouncyCastle and hands out a SAML response.
package de.dalrefen.gov.autent.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The login runs in three steps, all {@code POST}:
 * <ol>
 * <li>{@link #getAddress()} with the form field {@code SAMLRequest} (Base64 of a SAML request whose root carries an
 * {@code ID}): an HTML form with the hidden inputs {@code idProviderUrl}, {@code receiverUrl} and {@code requestID};
 * 400 for a request it cannot read.</li>
 * <li>{@code receiverUrl} with the header {@code requestID}: without a body, a SOAP envelope holding the
 * {@code challenge} (32 random bytes and the SHA-256 OID); with the SOAP {@code challengeResponse}, the answer
 * {@code no_more_questions} when the raw signature verifies over that challenge with the named hash (RSASSA-PSS or
 * PKCS#1 v1.5) and the first certificate, which must be valid now; else a SOAP fault. A challenge is used up by one
 * response; 404 for an unknown request id.</li>
 * <li>{@code idProviderUrl} with {@code SAMLRequest} = Base64 of {@code refID=<id>}: for a completed login an HTML
 * form with the hidden input {@code SAMLResponse} (Base64 of a SAML response to the request, the certificate's
 * subject as NameID); 403 otherwise.</li>
 * </ol>
 * The port comes from the system property {@value #PORT_PROPERTY} (0 or unset: a free port); the TLS certificate,
 * made at start for 127.0.0.1, is {@link #getTlsCertificate()}.
 */
public class AutentPortalServer implements AutoCloseable
{
    public static final String PORT_PROPERTY = "autent.portal.port";

    private static final String NAMESPACE = "http://www.bos-bremen.de/challengeResponse";

    private static final String SHA256_OID = NISTObjectIdentifiers.id_sha256.getId();

    private static final Map<String, String> DIGESTS = Map.of(SHA256_OID, "SHA256",
            NISTObjectIdentifiers.id_sha384.getId(), "SHA384", NISTObjectIdentifiers.id_sha512.getId(), "SHA512");

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final SecureRandom random = new SecureRandom();

    private final Map<String, Login> logins = new ConcurrentHashMap<>();

    private final X509Certificate tlsCertificate;

    private final HttpsServer server;

    /** One login in progress. */
    private static final class Login
    {
        final String requestId = UUID.randomUUID().toString();

        final String authnRequestId;

        byte[] challenge;

        X509Certificate certificate;

        Login(String authnRequestId)
        {
            this.authnRequestId = authnRequestId;
        }
    }

    private AutentPortalServer(HttpsServer server, X509Certificate tlsCertificate)
    {
        this.server = server;
        this.tlsCertificate = tlsCertificate;
    }

    public static AutentPortalServer start() throws IOException, GeneralSecurityException
    {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", BC);
        rsa.initialize(2048);
        KeyPair pair = rsa.generateKeyPair();
        X509Certificate certificate = tlsCertificate(pair);
        char[] password = "standin".toCharArray();
        KeyStore own = KeyStore.getInstance("PKCS12", BC);
        own.load(null, null);
        own.setKeyEntry("tls", pair.getPrivate(), password, new X509Certificate[] { certificate });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(own, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger(PORT_PROPERTY, 0)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        AutentPortalServer portal = new AutentPortalServer(https, certificate);
        https.createContext("/gov_autent/async", exchange -> portal.handle(exchange, portal::start));
        https.createContext("/gov_autent/paos", exchange -> portal.handle(exchange, portal::challengeResponse));
        https.createContext("/gov_autent/idp", exchange -> portal.handle(exchange, portal::samlResponse));
        https.start();
        return portal;
    }

    /** The address the login starts at, e.g. {@code https://127.0.0.1:40123/gov_autent/async}. */
    public String getAddress()
    {
        return base() + "/gov_autent/async";
    }

    public X509Certificate getTlsCertificate()
    {
        return tlsCertificate;
    }

    @Override
    public void close()
    {
        server.stop(0);
    }

    private String base()
    {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** An answer: status, content type, body. */
    private record Answer(int status, String type, String body)
    {
    }

    private interface Handler
    {
        Answer answer(HttpExchange exchange, String body) throws Exception;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException
    {
        try (exchange)
        {
            Answer answer;
            if (!"POST".equals(exchange.getRequestMethod()))
            {
                answer = new Answer(405, "text/plain", "POST only");
            }
            else
            {
                try
                {
                    answer = handler.answer(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                }
                catch (Exception e)
                {
                    answer = new Answer(400, "text/plain", String.valueOf(e));
                }
            }
            byte[] body = answer.body().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer.type() + "; charset=UTF-8");
            exchange.sendResponseHeaders(answer.status(), body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
    }

    private Answer start(HttpExchange exchange, String body) throws Exception
    {
        Document request = parse(Base64.getMimeDecoder().decode(formField(body, "SAMLRequest")));
        String id = request.getDocumentElement().getAttribute("ID");
        if (id.isEmpty())
        {
            return new Answer(400, "text/plain", "SAML request without ID");
        }
        Login login = new Login(id);
        logins.put(login.requestId, login);
        return new Answer(200, "text/html", "<html><body><form method=\"post\" action=\"" + base() + "/gov_autent/paos\">\n"
                + input("idProviderUrl", base() + "/gov_autent/idp?refID=" + login.requestId)
                + input("receiverUrl", base() + "/gov_autent/paos")
                + input("requestID", login.requestId)
                + "</form></body></html>\n");
    }

    private Answer challengeResponse(HttpExchange exchange, String body) throws Exception
    {
        Login login = logins.get(String.valueOf(exchange.getRequestHeaders().getFirst("requestID")));
        if (login == null)
        {
            return new Answer(404, "text/plain", "unknown request");
        }
        if (body.isEmpty())
        {
            byte[] challenge = new byte[32];
            random.nextBytes(challenge);
            synchronized (login)
            {
                login.challenge = challenge;
            }
            return new Answer(200, "application/vnd.paos+xml", envelope("<cr:challenge xmlns:cr=\"" + NAMESPACE + "\"><cr:value>"
                    + Base64.getEncoder().encodeToString(challenge) + "</cr:value><cr:hashOID>" + SHA256_OID + "</cr:hashOID></cr:challenge>"));
        }
        byte[] challenge;
        synchronized (login)
        {
            challenge = login.challenge;
            login.challenge = null;
        }
        Element response = (Element) parse(body.getBytes(StandardCharsets.UTF_8)).getElementsByTagNameNS(NAMESPACE, "return").item(0);
        String hashOid = text(response, "hashOID");
        NodeList certificates = response.getElementsByTagNameNS(NAMESPACE, "certificate");
        if (challenge == null || !SHA256_OID.equals(hashOid) || certificates.getLength() == 0)
        {
            return fault("no challenge issued, another hash or no certificate");
        }
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certificates.item(0).getTextContent())));
        certificate.checkValidity();
        byte[] signature = Base64.getMimeDecoder().decode(text(response, "rawSignature"));
        for (String scheme : new String[] { "withRSAandMGF1", "withRSA" })
        {
            Signature verifier = Signature.getInstance(DIGESTS.get(hashOid) + scheme, BC);
            verifier.initVerify(certificate.getPublicKey());
            verifier.update(challenge);
            if (verifier.verify(signature))
            {
                login.certificate = certificate;
                return new Answer(200, "text/plain", "no_more_questions");
            }
        }
        return fault("signature does not verify");
    }

    private Answer samlResponse(HttpExchange exchange, String body) throws Exception
    {
        String refId = new String(Base64.getMimeDecoder().decode(formField(body, "SAMLRequest")), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getQuery();
        Login login = query != null && refId.startsWith("refID=") && query.equals(refId) ? logins.get(refId.substring(6)) : null;
        if (login == null || login.certificate == null)
        {
            return new Answer(403, "text/html", "<html><body>login not completed</body></html>");
        }
        logins.remove(login.requestId);
        String now = Instant.now().toString();
        String saml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
                + " ID=\"_" + UUID.randomUUID() + "\" InResponseTo=\"" + escape(login.authnRequestId) + "\" IssueInstant=\"" + now + "\" Version=\"2.0\">"
                + "<saml:Issuer>" + base() + "/gov_autent</saml:Issuer>"
                + "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
                + "<saml:Assertion ID=\"_" + UUID.randomUUID() + "\" IssueInstant=\"" + now + "\" Version=\"2.0\">"
                + "<saml:Issuer>" + base() + "/gov_autent</saml:Issuer>"
                + "<saml:Subject><saml:NameID>" + escape(login.certificate.getSubjectX500Principal().getName()) + "</saml:NameID></saml:Subject>"
                + "</saml:Assertion></samlp:Response>";
        return new Answer(200, "text/html", "<html><body><form method=\"post\" action=\"" + base() + "/\">\n"
                + input("SAMLResponse", Base64.getEncoder().encodeToString(saml.getBytes(StandardCharsets.UTF_8)))
                + "</form></body></html>\n");
    }

    private static Answer fault(String reason)
    {
        return new Answer(200, "application/vnd.paos+xml", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + escape(reason) + "</faultstring></soap:Fault>"));
    }

    private static String envelope(String body)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>\n";
    }

    private static String input(String name, String value)
    {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\"/>\n";
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String formField(String form, String name)
    {
        for (String field : form.split("&"))
        {
            if (field.startsWith(name + "="))
            {
                return URLDecoder.decode(field.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("no form field " + name);
    }

    private static String text(Element parent, String localName)
    {
        return parent.getElementsByTagNameNS(NAMESPACE, localName).item(0).getTextContent();
    }

    private static Document parse(byte[] xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static X509Certificate tlsCertificate(KeyPair pair) throws GeneralSecurityException
    {
        try
        {
            X500Name name = new X500Name("CN=127.0.0.1, O=Login portal stand-in");
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 3_600_000L),
                    new Date(now + 86_400_000L), name, pair.getPublic());
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
            return new JcaX509CertificateConverter().setProvider(BC)
                    .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(pair.getPrivate())));
        }
        catch (Exception e)
        {
            throw new GeneralSecurityException(e);
        }
    }
}

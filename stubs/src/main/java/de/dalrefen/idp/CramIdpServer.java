// Plain stand-in of the identity provider's CRAM endpoints (outside server, not served): an HTTP server on 127.0.0.1 that issues challenges and checks their detached CMS signatures with BouncyCastle.
package de.dalrefen.idp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * {@code POST {endpoint}} answers 201 with {@code {"id","challenge"}} (challenge in Base64);
 * {@code POST {endpoint}/{id}} with {@code {"response": <Base64 detached PKCS#7>, "responseType": "pkcs7Signature"}}
 * answers 204 when every signature verifies over the challenge issued for that id with the certificate inside it,
 * 401 when not, 404 for an unknown id, 400 for a body it cannot read. A session is used up by its one update;
 * {@link #isAuthenticated} tells whether it was completed.
 * The port comes from the system property {@value #PORT_PROPERTY} (0 or unset: a free port).
 */
public class CramIdpServer implements AutoCloseable
{
    public static final String PORT_PROPERTY = "idp.cram.port";

    public static final String PATH = "/idp/cram";

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final SecureRandom random = new SecureRandom();

    private final ObjectMapper json = new ObjectMapper();

    private final Map<String, byte[]> challenges = new ConcurrentHashMap<>();

    private final Set<String> authenticated = ConcurrentHashMap.newKeySet();

    private final HttpServer server;

    private CramIdpServer(HttpServer server)
    {
        this.server = server;
    }

    public static CramIdpServer start() throws IOException
    {
        int port = Integer.getInteger(PORT_PROPERTY, 0);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CramIdpServer idp = new CramIdpServer(http);
        http.createContext(PATH, idp::handle);
        http.start();
        return idp;
    }

    /** The CRAM endpoint, e.g. {@code http://127.0.0.1:40123/idp/cram}. */
    public String getEndpoint()
    {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
    }

    /** Whether the session with this id was completed with a signature that verified. */
    public boolean isAuthenticated(String id)
    {
        return authenticated.contains(id);
    }

    @Override
    public void close()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try (exchange)
        {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod()))
            {
                exchange.sendResponseHeaders(405, -1);
            }
            else if (path.equals(PATH))
            {
                String id = UUID.randomUUID().toString();
                byte[] challenge = new byte[32];
                random.nextBytes(challenge);
                challenges.put(id, challenge);
                byte[] body = json.writeValueAsBytes(Map.of("id", id, "challenge", Base64.getEncoder().encodeToString(challenge)));
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(201, body.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(body);
                }
            }
            else
            {
                String id = path.substring(PATH.length() + 1);
                byte[] challenge = challenges.remove(id);
                int status = challenge == null ? 404 : verify(challenge, exchange.getRequestBody().readAllBytes());
                if (status == 204)
                {
                    authenticated.add(id);
                }
                exchange.sendResponseHeaders(status, -1);
            }
        }
    }

    private int verify(byte[] challenge, byte[] requestBody)
    {
        byte[] signature;
        try
        {
            JsonNode request = json.readTree(new String(requestBody, StandardCharsets.UTF_8));
            if (!"pkcs7Signature".equals(request.path("responseType").asText()))
            {
                return 400;
            }
            signature = Base64.getDecoder().decode(request.path("response").asText());
        }
        catch (IOException | IllegalArgumentException e)
        {
            return 400;
        }
        try
        {
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(challenge), signature);
            Collection<SignerInformation> signers = cms.getSignerInfos().getSigners();
            if (signers.isEmpty())
            {
                return 401;
            }
            for (SignerInformation signer : signers)
            {
                @SuppressWarnings("unchecked")
                Collection<X509CertificateHolder> matches = cms.getCertificates().getMatches(signer.getSID());
                if (matches.isEmpty())
                {
                    return 401;
                }
                X509Certificate certificate = new JcaX509CertificateConverter().setProvider(BC).getCertificate(matches.iterator().next());
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(certificate)))
                {
                    return 401;
                }
            }
            return 204;
        }
        catch (Exception e)
        {
            return 401;
        }
    }

    public static void main(String[] args) throws Exception
    {
        CramIdpServer idp = start();
        System.out.println("CRAM endpoint: " + idp.getEndpoint());
        Thread.currentThread().join();
    }
}

// Plain stand-in of the remote signature services (outside servers, not served): the identity service (TLS login, token augmentation), the key manager and the signing service, as one HTTPS server on 127.0.0.1 with client authentication.
package de.dalrefen.remotesigning;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Paths under {@link #getBaseUrl()}:
 * <ul>
 * <li>{@code GET /idp/auth/tls}: the identity service issues an id token for the TLS client certificate:
 * DER {@code SEQUENCE { SEQUENCE { UTF8String uuid, UTF8String subject }, BIT STRING signature }}, signed with the
 * service's EC key.</li>
 * <li>{@code POST /idp/id-token/sad} with JSON {@code {"idToken","sadPublicKey"}} (Base64): the token augmented with
 * the SAD public key, {@code SEQUENCE { SEQUENCE { uuid, subject, SubjectPublicKeyInfo }, BIT STRING signature }}.</li>
 * <li>{@code GET /keymanager/resources/certificates?application=RemoteSignature&uuid=...} with
 * {@code Authorization: Bearer <Base64 augmented token>}: JSON {@code [{"keyId","certificate"}]} of the user's
 * signing keys (one RSA key with a certificate for the user's name, made on the first listing).</li>
 * <li>{@code POST /signing} with the DER signature activation data
 * {@code SEQUENCE { SEQUENCE { OCTET STRING token, UTF8String keyId, AlgorithmIdentifier, SEQUENCE OF OCTET STRING },
 * BIT STRING signature }}: when the token is the identity service's, the SAD signature verifies with the token's SAD
 * key (SHA256withECDSA) and the key belongs to the token's user, JSON {@code ["<Base64 RSASSA-PSS signature>", ...]}
 * over each hash (PSS with the named digest, MGF1 of the same, salt of its length).</li>
 * </ul>
 * Refused requests get 400 (unreadable), 401 (token or signature invalid) or 403 (key of another user). Only client
 * certificates given to {@link #start} are accepted in the TLS handshake. The port comes from the system property
 * {@value #PORT_PROPERTY} (0 or unset: a free port).
 */
public class RemoteSigningServices implements AutoCloseable
{
    public static final String PORT_PROPERTY = "remotesigning.port";

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private static final char[] PASSWORD = "standin".toCharArray();

    private static final Map<ASN1ObjectIdentifier, String> DIGESTS = Map.of(NISTObjectIdentifiers.id_sha256, "SHA-256",
            NISTObjectIdentifiers.id_sha384, "SHA-384", NISTObjectIdentifiers.id_sha512, "SHA-512");

    private final ObjectMapper json = new ObjectMapper();

    private final KeyPair tokenKey;

    private final KeyPair tlsKey;

    private final X509Certificate tlsCertificate;

    /** Signing keys by user uuid. */
    private final Map<String, UserKey> keys = new ConcurrentHashMap<>();

    private HttpsServer server;

    private static final class UserKey
    {
        final String keyId = UUID.randomUUID().toString();

        final KeyPair pair;

        final X509Certificate certificate;

        UserKey(KeyPair pair, X509Certificate certificate)
        {
            this.pair = pair;
            this.certificate = certificate;
        }
    }

    private RemoteSigningServices() throws GeneralSecurityException
    {
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", BC);
        ec.initialize(256);
        tokenKey = ec.generateKeyPair();
        tlsKey = rsaKeyPair();
        tlsCertificate = certificate("CN=127.0.0.1,O=Remote signature services stand-in", tlsKey, true);
    }

    /** Starts the services; the TLS handshake accepts exactly the given client certificates. */
    public static RemoteSigningServices start(X509Certificate... trustedClientCertificates) throws IOException, GeneralSecurityException
    {
        RemoteSigningServices services = new RemoteSigningServices();
        KeyStore own = KeyStore.getInstance("PKCS12", BC);
        own.load(null, null);
        own.setKeyEntry("tls", services.tlsKey.getPrivate(), PASSWORD, new X509Certificate[] { services.tlsCertificate });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(own, PASSWORD);
        KeyStore trusted = KeyStore.getInstance("PKCS12", BC);
        trusted.load(null, null);
        for (X509Certificate certificate : trustedClientCertificates)
        {
            trusted.setCertificateEntry("client" + trusted.size(), certificate);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger(PORT_PROPERTY, 0)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl)
        {
            @Override
            public void configure(HttpsParameters params)
            {
                SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                parameters.setNeedClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        https.createContext("/idp/auth/tls", exchange -> services.handle(exchange, services::authenticate));
        https.createContext("/idp/id-token/sad", exchange -> services.handle(exchange, services::augment));
        https.createContext("/keymanager/resources/certificates", exchange -> services.handle(exchange, services::listKeys));
        https.createContext("/signing", exchange -> services.handle(exchange, services::sign));
        services.server = https;
        https.start();
        return services;
    }

    /** E.g. {@code https://127.0.0.1:40123}; the identity service is at {@code /idp}. */
    public String getBaseUrl()
    {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public URL getIdPUrl() throws IOException
    {
        return new URL(getBaseUrl() + "/idp");
    }

    public URL getKeyManagerUrl() throws IOException
    {
        return new URL(getBaseUrl() + "/keymanager");
    }

    public URL getSigningUrl() throws IOException
    {
        return new URL(getBaseUrl() + "/signing");
    }

    /** The server's TLS certificate, for the client's trust. */
    public X509Certificate getTlsCertificate()
    {
        return tlsCertificate;
    }

    @Override
    public void close()
    {
        server.stop(0);
    }

    /** A refusal with its HTTP status. */
    private static final class Refused extends Exception
    {
        private static final long serialVersionUID = 1L;

        final int status;

        Refused(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }

    /** The content type and body of an answer. */
    private record Answer(String type, byte[] body)
    {
    }

    private interface Handler
    {
        /** The 200 answer. */
        Answer answer(HttpsExchange exchange, byte[] body) throws Exception;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException
    {
        try (exchange)
        {
            int status = 200;
            Answer answer;
            try
            {
                answer = handler.answer((HttpsExchange) exchange, exchange.getRequestBody().readAllBytes());
            }
            catch (Refused e)
            {
                status = e.status;
                answer = new Answer("text/plain", e.getMessage().getBytes());
            }
            catch (Exception e)
            {
                status = 400;
                answer = new Answer("text/plain", String.valueOf(e).getBytes());
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type());
            exchange.sendResponseHeaders(status, answer.body().length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer.body());
            }
        }
    }

    private Answer authenticate(HttpsExchange exchange, byte[] body) throws Exception
    {
        X509Certificate client = (X509Certificate) exchange.getSSLSession().getPeerCertificates()[0];
        String subject = client.getSubjectX500Principal().getName();
        return octets(signedToken(new DERUTF8String(uuid(client)), new DERUTF8String(subject)));
    }

    private Answer augment(HttpsExchange exchange, byte[] body) throws Exception
    {
        JsonNode request = json.readTree(body);
        ASN1Sequence claims = verifiedClaims(Base64.getDecoder().decode(request.path("idToken").asText()), 2);
        X509Certificate client = (X509Certificate) exchange.getSSLSession().getPeerCertificates()[0];
        if (!uuid(client).equals(text(claims, 0)))
        {
            throw new Refused(401, "id token of another client");
        }
        SubjectPublicKeyInfo sadKey = SubjectPublicKeyInfo.getInstance(Base64.getDecoder().decode(request.path("sadPublicKey").asText()));
        return octets(signedToken(claims.getObjectAt(0), claims.getObjectAt(1), sadKey));
    }

    private Answer listKeys(HttpsExchange exchange, byte[] body) throws Exception
    {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer "))
        {
            throw new Refused(401, "no bearer token");
        }
        ASN1Sequence claims = verifiedClaims(Base64.getDecoder().decode(authorization.substring(7)), 3);
        String uuid = text(claims, 0);
        String query = exchange.getRequestURI().getQuery();
        if (query == null || !List.of(query.split("&")).containsAll(List.of("application=RemoteSignature", "uuid=" + uuid)))
        {
            throw new Refused(403, "keys of another user or application: " + query);
        }
        UserKey key = keys.computeIfAbsent(uuid, u -> userKey(text(claims, 1)));
        byte[] list = json.writeValueAsBytes(List.of(Map.of("keyId", key.keyId, "certificate", key.certificate.getEncoded())));
        return new Answer("application/json", list);
    }

    private Answer sign(HttpsExchange exchange, byte[] body) throws Exception
    {
        ASN1Sequence sad = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(body));
        ASN1Sequence tbs = ASN1Sequence.getInstance(sad.getObjectAt(0));
        ASN1Sequence claims = verifiedClaims(ASN1OctetString.getInstance(tbs.getObjectAt(0)).getOctets(), 3);
        PublicKey sadKey = KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(claims.getObjectAt(2).toASN1Primitive().getEncoded("DER")));
        Signature sadCheck = Signature.getInstance("SHA256withECDSA", BC);
        sadCheck.initVerify(sadKey);
        sadCheck.update(tbs.getEncoded("DER"));
        if (!sadCheck.verify(DERBitString.getInstance(sad.getObjectAt(1)).getOctets()))
        {
            throw new Refused(401, "SAD signature does not verify");
        }
        UserKey key = keys.get(text(claims, 0));
        if (key == null || !key.keyId.equals(text(tbs, 1)))
        {
            throw new Refused(403, "not a key of this user: " + text(tbs, 1));
        }
        String digest = DIGESTS.get(AlgorithmIdentifier.getInstance(tbs.getObjectAt(2)).getAlgorithm());
        if (digest == null)
        {
            throw new Refused(400, "unknown hash algorithm");
        }
        int length = MessageDigest.getInstance(digest).getDigestLength();
        List<byte[]> signatures = new ArrayList<>();
        for (ASN1Encodable hash : ASN1Sequence.getInstance(tbs.getObjectAt(3)))
        {
            byte[] value = ASN1OctetString.getInstance(hash).getOctets();
            if (value.length != length)
            {
                throw new Refused(400, "hash of " + value.length + " bytes for " + digest);
            }
            Signature pss = Signature.getInstance("RAWRSASSA-PSS", BC);
            pss.setParameter(new PSSParameterSpec(digest, "MGF1", new MGF1ParameterSpec(digest), length, 1));
            pss.initSign(key.pair.getPrivate());
            pss.update(value);
            signatures.add(pss.sign());
        }
        return new Answer("application/json", json.writeValueAsBytes(signatures));
    }

    private static Answer octets(byte[] body)
    {
        return new Answer("application/octet-stream", body);
    }

    private static String uuid(X509Certificate client) throws GeneralSecurityException
    {
        return UUID.nameUUIDFromBytes(client.getEncoded()).toString();
    }

    private static String text(ASN1Sequence sequence, int index)
    {
        return ((ASN1String) sequence.getObjectAt(index)).getString();
    }

    private byte[] signedToken(ASN1Encodable... claims) throws GeneralSecurityException, IOException
    {
        DERSequence content = new DERSequence(claims);
        Signature signature = Signature.getInstance("SHA256withECDSA", BC);
        signature.initSign(tokenKey.getPrivate());
        signature.update(content.getEncoded("DER"));
        return new DERSequence(new ASN1Encodable[] { content, new DERBitString(signature.sign()) }).getEncoded("DER");
    }

    /** The claims of a token this identity service signed, with the expected number of claims. */
    private ASN1Sequence verifiedClaims(byte[] token, int size) throws Exception
    {
        ASN1Sequence outer = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(token));
        ASN1Sequence claims = ASN1Sequence.getInstance(outer.getObjectAt(0));
        Signature signature = Signature.getInstance("SHA256withECDSA", BC);
        signature.initVerify(tokenKey.getPublic());
        signature.update(claims.getEncoded("DER"));
        if (claims.size() != size || !signature.verify(DERBitString.getInstance(outer.getObjectAt(1)).getOctets()))
        {
            throw new Refused(401, "token not issued by this identity service");
        }
        return claims;
    }

    private UserKey userKey(String subject)
    {
        try
        {
            KeyPair pair = rsaKeyPair();
            return new UserKey(pair, certificate(subject, pair, false));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair rsaKeyPair() throws GeneralSecurityException
    {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", BC);
        rsa.initialize(2048);
        return rsa.generateKeyPair();
    }

    /** A self-signed certificate: for TLS with the address 127.0.0.1, else for signatures. */
    private static X509Certificate certificate(String subject, KeyPair pair, boolean tls) throws GeneralSecurityException
    {
        try
        {
            X500Principal name = new X500Principal(subject);
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 3_600_000L),
                    new Date(now + 86_400_000L), name, pair.getPublic());
            if (tls)
            {
                builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
                builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            }
            else
            {
                builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.nonRepudiation));
            }
            return new JcaX509CertificateConverter().setProvider(BC)
                    .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(pair.getPrivate())));
        }
        catch (IOException | OperatorCreationException e)
        {
            throw new GeneralSecurityException(e);
        }
    }
}

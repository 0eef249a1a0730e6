/*
 * Runs a PAOS challenge-response exchange with an HTTP(S) server and turns the server's SOAP
 * messages into a challenge and a signed reply. Every exchange goes through callPaos, which posts
 * either an envelope or an empty body and keeps any SOAP envelope it receives in nextSoapRequest
 * for getSoapRequest. getChallengeValue fetches and parses the challenge on its first call, which
 * also fills the requested hash OID. sendResponse wraps the signature and certificates in a
 * marshalled envelope, posts it and reports whether the server answered with "no_more_questions".
 * The session id is sent as the requestID header and as the refToMessageID of each envelope this
 * class builds.
 */
package de.drariren.bea.beaToolkit.autent;

import de.dalrefen.gov.autent.challengeresponse.schema.Challenge;
import de.dalrefen.gov.autent.challengeresponse.schema.ChallengeResponse;
import de.dalrefen.gov.autent.challengeresponse.schema.ObjectFactory;
import de.dalrefen.gov.autent.challengeresponse.schema.Response;
import de.dalrefen.gov.autent.common.XmlPartParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class ChallengeResponseConnection
{

  private static final Logger LOG = Logger.getLogger(ChallengeResponseConnection.class.getName());

  private final String sessionId;

  private final URI serverUri;

  private final Proxy proxy;

  /**
   * Extra trust anchors for HTTPS; when null or empty the connection keeps its default socket
   * factory.
   */
  private final List<X509Certificate> sslCerts;

  private final boolean sslHostCheck;

  /**
   * Null until the first successful getChallenge; getChallengeValue uses null to decide whether to
   * fetch.
   */
  private byte[] challengeValue;

  /**
   * Set together with challengeValue, so it stays null until a challenge has been fetched.
   */
  private String requestedHashOID;

  /**
   * Last SOAP envelope received from the server, held until getSoapRequest hands it out and clears
   * it.
   */
  private String nextSoapRequest;

  public ChallengeResponseConnection(URI pServerUri, String pSessionId, List<X509Certificate> pSslCerts,
                                     boolean pSslHostCheck, Proxy pProxy)
  {
    this.serverUri = pServerUri;
    this.sessionId = pSessionId;
    this.sslCerts = pSslCerts;
    this.sslHostCheck = pSslHostCheck;
    this.proxy = pProxy;
  }

  public static String readFromStream(InputStream ins)
  {
    try (Scanner scanner = new Scanner(ins, StandardCharsets.UTF_8.name()))
    {
      // The "\A" delimiter makes the whole stream one token, so the full body is returned; an
      // empty stream yields "" instead of throwing.
      return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
    }
  }

  private static SSLSocketFactory getSSLFactory(List<X509Certificate> trustCerts) throws GeneralSecurityException,
    IOException
  {
    {
      SSLContext ctx = SSLContext.getInstance("TLS");
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // The trust store exists only in memory: loading with null creates it empty, then each
      // certificate goes in under "alias0", "alias1" and so on by list index.
      KeyStore trustStore = KeyStore.getInstance("jks");
      trustStore.load(null, null);
      for (int i = 0; i < trustCerts.size(); i++)
      {
        X509Certificate trustCert = trustCerts.get(i);
        trustStore.setCertificateEntry("alias" + i, trustCert);
      }

      tmf.init(trustStore);
      // Passing null key managers means no client certificate is offered; trust rests solely on
      // the given certificates.
      ctx.init(null, tmf.getTrustManagers(), new SecureRandom());
      return ctx.getSocketFactory();
    }
  }

  /**
   * Gets the challenge value.
   *
   * @return the challenge value
   */
  public synchronized byte[] getChallengeValue() throws IOException
  {
    // Synchronized so that concurrent first callers trigger one fetch; later calls return the
    // cached bytes without contacting the server.
    if (this.challengeValue == null)
    {
      getChallenge();
    }
    return this.challengeValue;
  }

  /**
   * Gets the requested hash oid.
   *
   * @return the requested hash oid
   */
  public String getRequestedHashOID()
  {
    // Not synchronized and not lazy: returns null unless getChallengeValue has already run.
    return requestedHashOID;
  }

  /**
   * Send response boolean.
   *
   * @param rawSignature    the raw signature
   * @param hashOID         the hash oid
   * @param certs           the certs
   * @param attributesCerts the attribute certs
   *
   * @return true, if there are no more questions
   *
   * @throws IOException                  the io exception
   * @throws CertificateEncodingException the certificate encoding exception
   * @throws JAXBException                the JAXB exception
   */
  public boolean sendResponse(byte[] rawSignature, String hashOID, Collection<X509Certificate> certs,
                              Collection<Certificate> attributesCerts)
    throws IOException, CertificateEncodingException, JAXBException
  {
    ObjectFactory factory = new ObjectFactory();
    ChallengeResponse cresp = factory.createChallengeResponse();
    Response resp = factory.createResponse();
    resp.setHashOID(hashOID);
    resp.setRawSignature(rawSignature);
    for (X509Certificate cert : certs)
    {
      // Each certificate is stored DER-encoded; an encoding failure aborts the whole response
      // before anything is sent.
      resp.getCertificate().add(cert.getEncoded());
    }
    for (Certificate cert : attributesCerts)
    {
      resp.getAttributeCertificate().add(cert.getEncoded());
    }
    cresp.setReturn(resp);

    StringWriter sw = new StringWriter();
    PrintWriter writer = new PrintWriter(sw);

    JAXBContext context = JAXBContext
      .newInstance("de.dalrefen.gov.autent.challengeresponse.schema", factory.getClass().getClassLoader());
    Marshaller m = context.createMarshaller();
    // The envelope and its Correlation header are written by hand around the marshalled body; a
    // fresh UUID gives every response its own messageID.
    writer.println("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
    writer.println("   <soap:Header>");
    writer.println("      <sb:Correlation xmlns:sb=\"http://urn:liberty:sb:2003-08\"");
    writer.println("         messageID=\"" + UUID.randomUUID().toString() + "\"");
    writer.println("         refToMessageID=\"" + this.sessionId + "\"/>");
    writer.println("   </soap:Header>");
    writer.println("   <soap:Body>");
    m.marshal(factory.createChallengeResponse(cresp), writer);
    writer.println("   </soap:Body>");
    writer.println("</soap:Envelope>");
    String result = sw.toString();
    String xmlheader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    // The marshaller writes its own XML declaration into the Body; removing every copy and putting
    // a single one first keeps the envelope well-formed.
    result = xmlheader + result.replace(xmlheader, "");
    result = callPaos(result);
    // Any reply not starting with that marker counts as a further question; callPaos has already
    // stored it if it is an envelope.
    return result.startsWith("no_more_questions");
  }

  public String getSoapRequest() throws IOException
  {
    // With nothing pending, an empty POST fetches the next envelope; if that reply holds no
    // envelope, null is returned.
    if (nextSoapRequest == null)
    {
      callPaos(null);
    }
    String result = nextSoapRequest;
    // Clearing the field means each received envelope is returned at most once.
    nextSoapRequest = null;
    return result;
  }

  public boolean sendResponse(String soapEnvelope) throws IOException
  {
    String result = callPaos(soapEnvelope);
    return result.startsWith("no_more_questions");
  }

  private void getChallenge() throws IOException
  {
    String soap = callPaos(null);
    if (soap != null)
    {
      Object chal = null;
      try (InputStream ins = new ByteArrayInputStream(soap.getBytes(StandardCharsets.UTF_8)))
      {
        // Parsing runs as a privileged action; a parse failure comes out as the RuntimeException
        // thrown in PrivilegedParseAction.run, not as an IOException.
        chal = AccessController.doPrivileged(new PrivilegedParseAction(ins));
      }
      if (chal instanceof JAXBElement)
      {
        // The parser may return the challenge wrapped in a JAXBElement, so it is unwrapped before
        // the type check.
        chal = ((JAXBElement) chal).getValue();
      }
      // Anything other than a Challenge, including null, raises an IOException carrying the raw
      // response and, if present, the parsed object's class.
      if (!(chal instanceof Challenge))
      {
        StringBuilder message = new StringBuilder(50);
        message.append("invalid server response: ").append(soap);
        if (chal != null)
        {
          message.append(" --> ").append(chal.getClass().getName());
        }
        throw new IOException(message.toString());
      }
      Challenge c = (Challenge) chal;
      this.challengeValue = c.getValue();
      this.requestedHashOID = c.getHashOID();
    }
  }

  String callPaos(String content) throws IOException
  {
    try
    {
      URL url = this.serverUri.toURL();
      URLConnection con;
      if (this.proxy == null)
      {
        con = url.openConnection();
      } else
      {
        con = url.openConnection(this.proxy);
      }
      if (con instanceof HttpsURLConnection)
      {
        HttpsURLConnection scon = (HttpsURLConnection) con;
        // Custom certificates replace the default trust decision for this connection only.
        if (this.sslCerts != null && !this.sslCerts.isEmpty())
        {
          scon.setSSLSocketFactory(getSSLFactory(this.sslCerts));
        }

        if (!this.sslHostCheck)
        {
          // With host checking off, a verifier that accepts every host name is installed.
          scon.setHostnameVerifier(new NullHostnameVerifier());
        }
      }

      // The type check comes after the HTTPS setup because HttpsURLConnection is a subclass; any
      // non-HTTP scheme fails here before a request is sent.
      if (!(con instanceof HttpURLConnection))
      {
        throw new IOException("the url: " + this.serverUri + " is not a http url");
      }
      HttpURLConnection hcon = (HttpURLConnection) con;
      hcon.addRequestProperty("accept", "text/html; application/vnd.paos+xml");
      hcon.addRequestProperty("PAOS",
                              "ver=\"urn:liberty:paos:2003-08\"; \"urn:liberty:id-sys-pp:2003-08\", \"urn:liberty:id-sys-pp:demographics\"");
      hcon.addRequestProperty("requestID", this.sessionId);

      if (content != null)
      {
        LOG.info("<" + this.sessionId + "> send Soap Request : " + content);
        // Enabling output makes HttpURLConnection send a POST with the envelope as body.
        hcon.setDoOutput(true);
        try (OutputStream out = hcon.getOutputStream())
        {
          out.write(content.getBytes(StandardCharsets.UTF_8));
        }
      } else
      {
        LOG.info("<" + this.sessionId + "> send Soap Request without content");
        // Without content the method is set to POST explicitly, so the server still sees a POST
        // with an empty body.
        hcon.setRequestMethod("POST");
      }
      String resultstr;

      // Reading the input stream sends the request; an HTTP error status surfaces as an
      // IOException from this call.
      resultstr = readFromStream(hcon.getInputStream());

      // Matching "soap:Envelope>" catches both the opening and closing tag with that prefix; only
      // such replies replace nextSoapRequest, otherwise the old value remains.
      if (resultstr.contains("soap:Envelope>"))
      {
        this.nextSoapRequest = resultstr;
      }
      LOG.info("received Soap Result: " + resultstr);

      return resultstr;
    }
    catch (GeneralSecurityException e)
    {
      // Failures while building the trust store or TLS context are rethrown as IOException so
      // callers handle one exception type.
      throw new IOException("can not create ssl factory with given cert", e);
    }
  }

  static class NullHostnameVerifier implements HostnameVerifier
  {

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
      // Accepts every host name without examining the session.
      return true;
    }

  }

  /**
   * Builds and runs the parser inside AccessController.doPrivileged, wrapping any checked
   * exception in a RuntimeException because run cannot throw checked exceptions.
   */
  private static class PrivilegedParseAction implements PrivilegedAction<Object>
  {

    /**
     * The stream holding the server's SOAP response.
     */
    private final InputStream ins;

    /**
     * @param pIns the stream to parse
     */
    PrivilegedParseAction(InputStream pIns)
    {
      super();
      this.ins = pIns;
    }

    /**
     * @see java.security.PrivilegedAction#run()
     */
    @Override
    public Object run()
    {
      try
      {
        // The parser targets the challenge element in the given namespace and binds it through the
        // challenge-response schema package.
        XmlPartParser parser = new XmlPartParser("de.dalrefen.gov.autent.challengeresponse.schema", this.getClass()
          .getClassLoader(), "http://www.bos-bremen.de/challengeResponse", new String[]
          {
            "challenge"
        });
        parser.parse(ins);
        return parser.getParsedObject();
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }
  }

}

package de.drariren.bea.kswtoolkit.oidc.model;

/**
 * Object needed for a json:
 * {
 *    "response": "base64String of the pkcs7 signature",
 *     "responseType": "pkcs7Signature"
 * }
 * This object reflects this JSON structure in JAVA
 */
public class UpdateCramSessionRequest
{
  /**
   * Stored as given, without a copy; the getter names fix the JSON keys "response" and
   * "responseType".
   */
  private final byte[] response;

  private final String responseType;

  /**
   * Creates a request of type pkcs7Signature
   * @param response holds the signed challenge
   */
  public UpdateCramSessionRequest(byte[] response)
  {
    this.response = response;
    // Always the same type, since this request only carries PKCS#7 signatures.
    responseType = "pkcs7Signature";
  }

  public byte[] getResponse()
  {
    return response;
  }

  public String getResponseType()
  {
    return responseType;
  }
}

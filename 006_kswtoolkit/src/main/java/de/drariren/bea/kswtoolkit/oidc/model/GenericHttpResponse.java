package de.drariren.bea.kswtoolkit.oidc.model;

/**
 * Status and body of a response from the identity provider. The body stays null when the
 * communicator discards it.
 */
public class GenericHttpResponse
{
  private int httpStatus;

  private String body;

  public int getHttpStatus()
  {
    return httpStatus;
  }

  public void setHttpStatus(int httpStatus)
  {
    this.httpStatus = httpStatus;
  }

  public String getBody()
  {
    return body;
  }

  public void setBody(String body)
  {
    this.body = body;
  }
}

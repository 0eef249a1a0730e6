/*
 * Describes one attachment by name, alias, order and a PAdES flag, and can be filled either
 * through setters or through the nested builder. The builder creates one instance in its
 * constructor. Each with-method writes into that instance through the matching setter and returns
 * the builder, so calls can be chained. build then hands out that same instance.
 */
package de.drariren.bea.beaPayload.common;

public class AttachmentInformation {

  private String attachmentName;

  private String attachmentAlias;

  private Integer order;

  /**
   * A boxed Boolean, so it stays null unless a value is set.
   */
  private Boolean pAdES;

  public String getAttachmentName() {
    return attachmentName;
  }

  public void setAttachmentName(String attachmentName) {
    this.attachmentName = attachmentName;
  }

  public String getAttachmentAlias() {
    return attachmentAlias;
  }

  public void setAttachmentAlias(String attachmentAlias) {
    this.attachmentAlias = attachmentAlias;
  }

  public Integer getOrder() {
    return order;
  }

  public void setOrder(Integer order) {
    this.order = order;
  }

  public static AttachmentInformationBuilder builder() {
    return new AttachmentInformationBuilder();
  }

  public void setPAdES(Boolean pAdES) {
    this.pAdES = pAdES;
  }

  public static class AttachmentInformationBuilder {

    /**
     * The single instance that every with-method changes and that build returns.
     */
    private AttachmentInformation attachmentInformation;

    public AttachmentInformationBuilder() {
      attachmentInformation = new AttachmentInformation();
    }

    public AttachmentInformationBuilder withAttachmentName(String attachmentName) {
      attachmentInformation.setAttachmentName(attachmentName);
      return this;
    }

    public AttachmentInformationBuilder withAttachmentAlias(String attachmentAlias) {
      attachmentInformation.setAttachmentAlias(attachmentAlias);
      return this;
    }

    public AttachmentInformationBuilder withOrder(Integer order) {
      attachmentInformation.setOrder(order);
      return this;
    }

    public AttachmentInformationBuilder withPAdES(Boolean pAdES) {
      attachmentInformation.setPAdES(pAdES);
      return this;
    }

    /**
     * Returns the same object on every call, so a with-method called after build still changes the
     * instance already returned.
     */
    public AttachmentInformation build() {
      return attachmentInformation;
    }
  }

}

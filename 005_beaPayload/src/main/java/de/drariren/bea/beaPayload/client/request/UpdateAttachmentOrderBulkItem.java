/*
 * One entry of a bulk attachment reordering request, pairing a filename with its order number.
 */
package de.drariren.bea.beaPayload.client.request;

public class UpdateAttachmentOrderBulkItem {

  private String filename;

  /**
   * A boxed Integer, so an order that is never set stays null rather than zero.
   */
  private Integer order;

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }

  public Integer getOrder() {
    return order;
  }

  public void setOrder(Integer order) {
    this.order = order;
  }

}

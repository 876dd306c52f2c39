package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * A discount granted on an invoice
 */
public class InvoiceDiscount {
  @SerializedName("days")
  private Integer days = null;

  @SerializedName("percentage")
  private BigDecimal percentage = null;

  public InvoiceDiscount days(Integer days) {
    this.days = days;
    return this;
  }

  /**
   * Get days
   * @return days
  **/
  public Integer getDays() {
    return days;
  }

  public void setDays(Integer days) {
    this.days = days;
  }

  public InvoiceDiscount percentage(BigDecimal percentage) {
    this.percentage = percentage;
    return this;
  }

  /**
   * Get percentage
   * @return percentage
  **/
  public BigDecimal getPercentage() {
    return percentage;
  }

  public void setPercentage(BigDecimal percentage) {
    this.percentage = percentage;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InvoiceDiscount invoiceDiscount = (InvoiceDiscount) o;
    return Objects.equals(this.days, invoiceDiscount.days) &&
        Objects.equals(this.percentage, invoiceDiscount.percentage);
  }

  @Override
  public int hashCode() {
    return Objects.hash(days, percentage);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class InvoiceDiscount {\n");
    sb.append("    days: ").append(toIndentedString(days)).append("\n");
    sb.append("    percentage: ").append(toIndentedString(percentage)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

/*
 * Models an invoice discount that has no fields, so every instance carries the same content and
 * compares, hashes and prints alike.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A discount granted on an invoice
 */
public class InvoiceDiscount {

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // With no fields to compare, any two InvoiceDiscount objects of this exact class count as
    // equal.
    return true;
  }

  @Override
  public int hashCode() {
    // Objects.hash with no arguments returns a fixed value, which keeps hashCode in step with the
    // equals above.
    return Objects.hash();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class InvoiceDiscount {\n");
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

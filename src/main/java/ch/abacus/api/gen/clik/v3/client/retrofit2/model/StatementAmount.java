/*
 * Pairs a BigDecimal value with a currency string for Gson, whose @SerializedName keys set the
 * JSON names. Fluent setters return this so calls chain, while getters and void setters give
 * bean-style access. equals, hashCode and toString all read the same two fields.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * An amount with its currency
 */
public class StatementAmount {
  /**
   * Stored as BigDecimal, so equals also compares scale: 1.0 and 1.00 make two amounts unequal.
   */
  @SerializedName("value")
  private BigDecimal value = null;

  @SerializedName("currency")
  private String currency = null;

  public StatementAmount value(BigDecimal value) {
    this.value = value;
    return this;
  }

  /**
   * Get value
   * @return value
  **/
  public BigDecimal getValue() {
    return value;
  }

  public void setValue(BigDecimal value) {
    this.value = value;
  }

  public StatementAmount currency(String currency) {
    this.currency = currency;
    return this;
  }

  /**
   * Get currency
   * @return currency
  **/
  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StatementAmount statementAmount = (StatementAmount) o;
    return Objects.equals(this.value, statementAmount.value) &&
        Objects.equals(this.currency, statementAmount.currency);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, currency);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StatementAmount {\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Shifts every line after the first right by four spaces, so an amount nested in another model's
   * toString lines up under its field label; null prints as the text null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

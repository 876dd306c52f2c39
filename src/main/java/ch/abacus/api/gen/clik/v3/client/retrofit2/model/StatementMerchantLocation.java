/*
 * Holds a pair of BigDecimal coordinates under the JSON keys lan and lon, with chaining setters,
 * getters, and value-based equals and hashCode over both. BigDecimal keeps the exact decimal
 * digits of the JSON number, with no binary rounding.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Coordinates of a merchant
 */
public class StatementMerchantLocation {
  @SerializedName("lan")
  private BigDecimal lan = null;

  @SerializedName("lon")
  private BigDecimal lon = null;

  public StatementMerchantLocation lan(BigDecimal lan) {
    this.lan = lan;
    return this;
  }

  /**
   * Get lan
   * @return lan
  **/
  public BigDecimal getLan() {
    return lan;
  }

  public void setLan(BigDecimal lan) {
    this.lan = lan;
  }

  public StatementMerchantLocation lon(BigDecimal lon) {
    this.lon = lon;
    return this;
  }

  /**
   * Get lon
   * @return lon
  **/
  public BigDecimal getLon() {
    return lon;
  }

  public void setLon(BigDecimal lon) {
    this.lon = lon;
  }


  /**
   * BigDecimal.equals also compares scale, so 47.1 and 47.10 make two locations unequal even
   * though the numbers are the same.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StatementMerchantLocation statementMerchantLocation = (StatementMerchantLocation) o;
    return Objects.equals(this.lan, statementMerchantLocation.lan) &&
        Objects.equals(this.lon, statementMerchantLocation.lon);
  }

  @Override
  public int hashCode() {
    return Objects.hash(lan, lon);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StatementMerchantLocation {\n");
    sb.append("    lan: ").append(toIndentedString(lan)).append("\n");
    sb.append("    lon: ").append(toIndentedString(lon)).append("\n");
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

/*
 * Models a conversion between two StatementAmount objects plus a BigDecimal rate, mapped by Gson
 * to the keys fromAmount, toAmount and rate. No field is derived from another: the rate is stored
 * as given and never checked against the two amounts. equals and hashCode delegate to the nested
 * amounts' own equals and hashCode.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * A currency exchange of a transaction
 */
public class StatementExchange {
  /**
   * Stores the reference that was passed in, so later changes to that StatementAmount show through
   * here and change this exchange's equals and hashCode.
   */
  @SerializedName("fromAmount")
  private StatementAmount fromAmount = null;

  @SerializedName("toAmount")
  private StatementAmount toAmount = null;

  @SerializedName("rate")
  private BigDecimal rate = null;

  public StatementExchange fromAmount(StatementAmount fromAmount) {
    this.fromAmount = fromAmount;
    return this;
  }

  /**
   * Get fromAmount
   * @return fromAmount
  **/
  public StatementAmount getFromAmount() {
    return fromAmount;
  }

  public void setFromAmount(StatementAmount fromAmount) {
    this.fromAmount = fromAmount;
  }

  public StatementExchange toAmount(StatementAmount toAmount) {
    this.toAmount = toAmount;
    return this;
  }

  /**
   * Get toAmount
   * @return toAmount
  **/
  public StatementAmount getToAmount() {
    return toAmount;
  }

  public void setToAmount(StatementAmount toAmount) {
    this.toAmount = toAmount;
  }

  public StatementExchange rate(BigDecimal rate) {
    this.rate = rate;
    return this;
  }

  /**
   * Get rate
   * @return rate
  **/
  public BigDecimal getRate() {
    return rate;
  }

  public void setRate(BigDecimal rate) {
    this.rate = rate;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StatementExchange statementExchange = (StatementExchange) o;
    return Objects.equals(this.fromAmount, statementExchange.fromAmount) &&
        Objects.equals(this.toAmount, statementExchange.toAmount) &&
        Objects.equals(this.rate, statementExchange.rate);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fromAmount, toAmount, rate);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StatementExchange {\n");
    // A nested amount prints on several lines, and toIndentedString shifts them four more spaces;
    // for example, its "value:" line ends up indented eight spaces under fromAmount.
    sb.append("    fromAmount: ").append(toIndentedString(fromAmount)).append("\n");
    sb.append("    toAmount: ").append(toIndentedString(toAmount)).append("\n");
    sb.append("    rate: ").append(toIndentedString(rate)).append("\n");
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

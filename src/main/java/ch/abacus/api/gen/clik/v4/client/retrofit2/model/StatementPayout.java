/*
 * Records a payout by string id, a date kept as unparsed text and a BigDecimal amount, bound by
 * Gson to the keys id, date and amount. It has fluent and plain setters, and equals, hashCode and
 * toString over all three fields.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * The payout a transaction was settled with
 */
public class StatementPayout {
  @SerializedName("id")
  private String id = null;

  /**
   * The date is a plain string, so it is neither parsed nor validated here, and equals compares
   * its text: two spellings of the same day are unequal.
   */
  @SerializedName("date")
  private String date = null;

  /**
   * The amount is a bare BigDecimal with no currency field of its own, unlike StatementAmount.
   */
  @SerializedName("amount")
  private BigDecimal amount = null;

  public StatementPayout id(String id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public StatementPayout date(String date) {
    this.date = date;
    return this;
  }

  /**
   * Get date
   * @return date
  **/
  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public StatementPayout amount(BigDecimal amount) {
    this.amount = amount;
    return this;
  }

  /**
   * Get amount
   * @return amount
  **/
  public BigDecimal getAmount() {
    return amount;
  }

  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StatementPayout statementPayout = (StatementPayout) o;
    // BigDecimal equality is scale-sensitive, so amounts of 10 and 10.00 with the same id and date
    // still make two payouts unequal.
    return Objects.equals(this.id, statementPayout.id) &&
        Objects.equals(this.date, statementPayout.date) &&
        Objects.equals(this.amount, statementPayout.amount);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, date, amount);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StatementPayout {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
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

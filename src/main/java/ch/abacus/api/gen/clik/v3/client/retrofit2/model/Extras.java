/*
 * Describes one extra amount attached to an expense: an amount, an inclusive flag, an identifier,
 * and a merchant code and group, each mapped to a JSON key. It is a standalone value object with
 * getter, setter and fluent forms for each field, plus field-by-field equals, hashCode and
 * toString.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * An extra amount of an expense such as a tip
 */
public class Extras {
  /**
   * An exact decimal; equality is scale-sensitive, so amounts of 5.0 and 5.00 make two Extras
   * unequal.
   */
  @SerializedName("amount")
  private BigDecimal amount = null;

  /**
   * A boxed Boolean, so it has three states: true, false, and null when the JSON left it out or
   * held null.
   */
  @SerializedName("inclusive")
  private Boolean inclusive = null;

  @SerializedName("identifier")
  private String identifier = null;

  /**
   * Integer wrappers here too, so an absent code stays null instead of defaulting to 0, which
   * keeps "not given" distinct from a real zero.
   */
  @SerializedName("merchantCode")
  private Integer merchantCode = null;

  @SerializedName("merchantGroup")
  private Integer merchantGroup = null;

  public Extras amount(BigDecimal amount) {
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

  public Extras inclusive(Boolean inclusive) {
    this.inclusive = inclusive;
    return this;
  }

  /**
   * Get inclusive
   * @return inclusive
  **/
  public Boolean isInclusive() {
    // Uses the is prefix although it returns a Boolean object; writing if (extras.isInclusive())
    // unboxes it and throws NullPointerException when the flag is unset.
    return inclusive;
  }

  public void setInclusive(Boolean inclusive) {
    this.inclusive = inclusive;
  }

  public Extras identifier(String identifier) {
    this.identifier = identifier;
    return this;
  }

  /**
   * Get identifier
   * @return identifier
  **/
  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public Extras merchantCode(Integer merchantCode) {
    this.merchantCode = merchantCode;
    return this;
  }

  /**
   * Get merchantCode
   * @return merchantCode
  **/
  public Integer getMerchantCode() {
    return merchantCode;
  }

  public void setMerchantCode(Integer merchantCode) {
    this.merchantCode = merchantCode;
  }

  public Extras merchantGroup(Integer merchantGroup) {
    this.merchantGroup = merchantGroup;
    return this;
  }

  /**
   * Get merchantGroup
   * @return merchantGroup
  **/
  public Integer getMerchantGroup() {
    return merchantGroup;
  }

  public void setMerchantGroup(Integer merchantGroup) {
    this.merchantGroup = merchantGroup;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Extras extras = (Extras) o;
    // Compares all five fields with Objects.equals, so two fields that are both null count as
    // equal.
    return Objects.equals(this.amount, extras.amount) &&
        Objects.equals(this.inclusive, extras.inclusive) &&
        Objects.equals(this.identifier, extras.identifier) &&
        Objects.equals(this.merchantCode, extras.merchantCode) &&
        Objects.equals(this.merchantGroup, extras.merchantGroup);
  }

  @Override
  public int hashCode() {
    return Objects.hash(amount, inclusive, identifier, merchantCode, merchantGroup);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Extras {\n");
    sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
    sb.append("    inclusive: ").append(toIndentedString(inclusive)).append("\n");
    sb.append("    identifier: ").append(toIndentedString(identifier)).append("\n");
    sb.append("    merchantCode: ").append(toIndentedString(merchantCode)).append("\n");
    sb.append("    merchantGroup: ").append(toIndentedString(merchantGroup)).append("\n");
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

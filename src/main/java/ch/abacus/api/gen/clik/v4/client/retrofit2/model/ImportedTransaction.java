/*
 * Carries one imported transaction as a standalone Gson model with five nullable fields. Unlike
 * its neighbours it extends nothing, so equals, hashCode and toString cover only these fields.
 * Values are filled by chaining methods that return this, by void setters, or by Gson reading the
 * keys named in @SerializedName.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * A bank transaction an expense was imported from
 */
public class ImportedTransaction {
  /**
   * amount and conversionRate are BigDecimal, which keeps decimal digits exactly; its equals
   * compares scale too, so 12.5 and 12.50 make two transactions unequal.
   */
  @SerializedName("amount")
  private BigDecimal amount = null;

  /**
   * currency, iban and reference are plain strings with no format check; an empty string and null
   * are distinct values for equals.
   */
  @SerializedName("currency")
  private String currency = null;

  @SerializedName("iban")
  private String iban = null;

  @SerializedName("conversionRate")
  private BigDecimal conversionRate = null;

  @SerializedName("reference")
  private String reference = null;

  public ImportedTransaction amount(BigDecimal amount) {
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

  public ImportedTransaction currency(String currency) {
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

  public ImportedTransaction iban(String iban) {
    this.iban = iban;
    return this;
  }

  /**
   * Get iban
   * @return iban
  **/
  public String getIban() {
    return iban;
  }

  public void setIban(String iban) {
    this.iban = iban;
  }

  public ImportedTransaction conversionRate(BigDecimal conversionRate) {
    this.conversionRate = conversionRate;
    return this;
  }

  /**
   * Get conversionRate
   * @return conversionRate
  **/
  public BigDecimal getConversionRate() {
    return conversionRate;
  }

  public void setConversionRate(BigDecimal conversionRate) {
    this.conversionRate = conversionRate;
  }

  public ImportedTransaction reference(String reference) {
    this.reference = reference;
    return this;
  }

  /**
   * Get reference
   * @return reference
  **/
  public String getReference() {
    return reference;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ImportedTransaction importedTransaction = (ImportedTransaction) o;
    // No super.equals call is needed because the class extends Object directly; with subclasses
    // ruled out by getClass, two ImportedTransaction instances match only when all five fields are
    // equal by Objects.equals.
    return Objects.equals(this.amount, importedTransaction.amount) &&
        Objects.equals(this.currency, importedTransaction.currency) &&
        Objects.equals(this.iban, importedTransaction.iban) &&
        Objects.equals(this.conversionRate, importedTransaction.conversionRate) &&
        Objects.equals(this.reference, importedTransaction.reference);
  }

  @Override
  public int hashCode() {
    // Objects.hash hashes null fields as 0 and uses the same five fields as equals, so equal
    // objects always hash alike.
    return Objects.hash(amount, currency, iban, conversionRate, reference);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ImportedTransaction {\n");
    sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
    sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
    sb.append("    iban: ").append(toIndentedString(iban)).append("\n");
    sb.append("    conversionRate: ").append(toIndentedString(conversionRate)).append("\n");
    sb.append("    reference: ").append(toIndentedString(reference)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents every newline by four spaces so multi-line values stay nested; null prints as null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

/*
 * Describes a payment card as six nullable strings, each bound by Gson to the JSON key of the same
 * name. Each field has a chaining setter that returns this, a getter and a void setter; both kinds
 * of setter do the same assignment. equals, hashCode and toString all cover the same six fields,
 * so two cards are equal only when every field matches.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The card a transaction was made with
 */
public class StatementCreditCard {
  /**
   * Kept exactly as the JSON string carries it; no parsing or format check happens here.
   */
  @SerializedName("number")
  private String number = null;

  @SerializedName("firstName")
  private String firstName = null;

  @SerializedName("lastName")
  private String lastName = null;

  @SerializedName("phone")
  private String phone = null;

  @SerializedName("type")
  private String type = null;

  @SerializedName("brand")
  private String brand = null;

  /**
   * Returns this so calls chain; for example new StatementCreditCard().number(n).brand(b) sets two
   * fields in one expression.
   */
  public StatementCreditCard number(String number) {
    this.number = number;
    return this;
  }

  /**
   * Get number
   * @return number
  **/
  public String getNumber() {
    return number;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public StatementCreditCard firstName(String firstName) {
    this.firstName = firstName;
    return this;
  }

  /**
   * Get firstName
   * @return firstName
  **/
  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public StatementCreditCard lastName(String lastName) {
    this.lastName = lastName;
    return this;
  }

  /**
   * Get lastName
   * @return lastName
  **/
  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public StatementCreditCard phone(String phone) {
    this.phone = phone;
    return this;
  }

  /**
   * Get phone
   * @return phone
  **/
  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public StatementCreditCard type(String type) {
    this.type = type;
    return this;
  }

  /**
   * Get type
   * @return type
  **/
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public StatementCreditCard brand(String brand) {
    this.brand = brand;
    return this;
  }

  /**
   * Get brand
   * @return brand
  **/
  public String getBrand() {
    return brand;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Because this compares getClass rather than using instanceof, an instance of a subclass is
    // never equal to a plain StatementCreditCard, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StatementCreditCard statementCreditCard = (StatementCreditCard) o;
    return Objects.equals(this.number, statementCreditCard.number) &&
        Objects.equals(this.firstName, statementCreditCard.firstName) &&
        Objects.equals(this.lastName, statementCreditCard.lastName) &&
        Objects.equals(this.phone, statementCreditCard.phone) &&
        Objects.equals(this.type, statementCreditCard.type) &&
        Objects.equals(this.brand, statementCreditCard.brand);
  }

  @Override
  public int hashCode() {
    // Built from the same fields as equals, so equal objects hash alike. The fields are mutable,
    // so changing one after the object is added to a HashSet, or used as a HashMap key, changes
    // its hash.
    return Objects.hash(number, firstName, lastName, phone, type, brand);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StatementCreditCard {\n");
    sb.append("    number: ").append(toIndentedString(number)).append("\n");
    sb.append("    firstName: ").append(toIndentedString(firstName)).append("\n");
    sb.append("    lastName: ").append(toIndentedString(lastName)).append("\n");
    sb.append("    phone: ").append(toIndentedString(phone)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    brand: ").append(toIndentedString(brand)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents continuation lines by four spaces; for these string fields that only matters when a
   * value itself contains a newline.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

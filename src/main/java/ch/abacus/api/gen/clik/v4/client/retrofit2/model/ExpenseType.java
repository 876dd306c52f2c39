/*
 * Gson data holder for an expense type, adding a unit and two flags to the five Enumerator fields
 * it inherits. Each added field has a getter, a setter and a fluent method returning this. equals,
 * hashCode and toString extend Enumerator's own versions with these three fields.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Expense type object
 */
public class ExpenseType extends Enumerator {
  

  @SerializedName("unit")
  private Unit unit = null;


  /**
   * Boxed Boolean that stays null when the JSON omits it, so code that unboxes isDirectPayment()
   * without a null check throws NullPointerException.
   */
  @SerializedName("directPayment")
  private Boolean directPayment = null;


  /**
   * Same nullable Boolean rule as directPayment, so isIsTag() may return null.
   */
  @SerializedName("isTag")
  private Boolean isTag = null;

  /**
   * Get unit
   * @return unit
  **/
  public Unit getUnit() {
    return unit;
  }

  public void setUnit(Unit unit) {
    this.unit = unit;
  }


  public ExpenseType unit(Unit unit) {
    this.unit = unit;
    return this;
  }
  /**
   * Opposed to reimbursement payments direct payment means the organization pays this directly (corporate credit card limit)
   * @return directPayment
  **/
  public Boolean isDirectPayment() {
    return directPayment;
  }

  public void setDirectPayment(Boolean directPayment) {
    this.directPayment = directPayment;
  }


  public ExpenseType directPayment(Boolean directPayment) {
    this.directPayment = directPayment;
    return this;
  }
  /**
   * If true this expense type is a tag for work time
   * @return isTag
  **/
  public Boolean isIsTag() {
    return isTag;
  }

  public void setIsTag(Boolean isTag) {
    this.isTag = isTag;
  }


  public ExpenseType isTag(Boolean isTag) {
    this.isTag = isTag;
    return this;
  }


  /**
   * Exact-class check, then these three fields, then Enumerator's equals for the five inherited
   * ones.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExpenseType expenseType = (ExpenseType) o;
    return Objects.equals(this.unit, expenseType.unit) &&
        Objects.equals(this.directPayment, expenseType.directPayment) &&
        Objects.equals(this.isTag, expenseType.isTag) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(unit, directPayment, isTag, super.hashCode());
  }


  /**
   * Embeds Enumerator's toString as an indented block before the three fields declared here.
   */
  @Override
  public String toString() {
    return "class ExpenseType {\n" +
        "    " + toIndentedString(super.toString()) + "\n" +
    "    unit: " + toIndentedString(unit) + "\n" +
    "    directPayment: " + toIndentedString(directPayment) + "\n" +
    "    isTag: " + toIndentedString(isTag) + "\n" +
    "}";
  }


  /**
   * Null prints as null, and newlines in nested output gain four spaces of indent.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }}

package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A type of expense
 */
public class ExpenseType extends Enumerator {
  @SerializedName("unit")
  private Unit unit = null;

  @SerializedName("directPayment")
  private Boolean directPayment = null;

  @SerializedName("isTag")
  private Boolean isTag = null;

  public ExpenseType unit(Unit unit) {
    this.unit = unit;
    return this;
  }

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

  public ExpenseType directPayment(Boolean directPayment) {
    this.directPayment = directPayment;
    return this;
  }

  /**
   * Get directPayment
   * @return directPayment
  **/
  public Boolean isDirectPayment() {
    return directPayment;
  }

  public void setDirectPayment(Boolean directPayment) {
    this.directPayment = directPayment;
  }

  public ExpenseType isTag(Boolean isTag) {
    this.isTag = isTag;
    return this;
  }

  /**
   * Get isTag
   * @return isTag
  **/
  public Boolean isIsTag() {
    return isTag;
  }

  public void setIsTag(Boolean isTag) {
    this.isTag = isTag;
  }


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

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ExpenseType {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    directPayment: ").append(toIndentedString(directPayment)).append("\n");
    sb.append("    isTag: ").append(toIndentedString(isTag)).append("\n");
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

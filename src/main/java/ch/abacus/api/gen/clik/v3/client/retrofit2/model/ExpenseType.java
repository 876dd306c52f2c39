/*
 * Adds a single Unit field to Enumerator, with a getter, a setter and a fluent method, and extends
 * equals, hashCode and toString to cover it.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A type of expense
 */
public class ExpenseType extends Enumerator {
  @SerializedName("unit")
  private Unit unit = null;

  /**
   * Returns ExpenseType, but inherited fluent methods such as id still return Enumerator because
   * this class does not override them, so set unit before inherited properties in a chain.
   */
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExpenseType expenseType = (ExpenseType) o;
    // Both the unit and every Enumerator field must match; Enumerator.equals repeats the getClass
    // check, which passes because both objects are ExpenseType.
    return Objects.equals(this.unit, expenseType.unit) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(unit, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ExpenseType {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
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

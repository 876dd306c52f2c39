/*
 * Extends Enumerator with a unit and a list of TripExpenseCategory values, which Gson maps to
 * JSON. Fluent methods and setters write the same fields, and addCategoriesItem builds the list
 * one entry at a time. equals, hashCode and toString combine both own fields with the Enumerator
 * part.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A type of trip expense
 */
public class TripExpenseType extends Enumerator {
  @SerializedName("unit")
  private Unit unit = null;

  /**
   * Null until it is set or until addCategoriesItem creates it. Each element is read through the
   * category adapter, so an unrecognised JSON value ends up here as a null element.
   */
  @SerializedName("categories")
  private List<TripExpenseCategory> categories = null;

  public TripExpenseType unit(Unit unit) {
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

  public TripExpenseType categories(List<TripExpenseCategory> categories) {
    this.categories = categories;
    return this;
  }

  /**
   * Creates an ArrayList on first use and then appends. Duplicates are kept, so adding LUNCH twice
   * gives a list of two entries.
   */
  public TripExpenseType addCategoriesItem(TripExpenseCategory categoriesItem) {
    if (this.categories == null) {
      this.categories = new ArrayList<>();
    }
    this.categories.add(categoriesItem);
    return this;
  }

  /**
   * Get categories
   * @return categories
  **/
  public List<TripExpenseCategory> getCategories() {
    return categories;
  }

  public void setCategories(List<TripExpenseCategory> categories) {
    this.categories = categories;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TripExpenseType tripExpenseType = (TripExpenseType) o;
    // Both lists must hold the same categories in the same order, and super.equals(o) must also
    // hold.
    return Objects.equals(this.unit, tripExpenseType.unit) &&
        Objects.equals(this.categories, tripExpenseType.categories) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(unit, categories, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TripExpenseType {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    categories: ").append(toIndentedString(categories)).append("\n");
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

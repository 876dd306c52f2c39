/*
 * Holds one day of a trip: its date, one allowance identifier each for breakfast, lunch, dinner
 * and lodging, and a matching deduction flag for each. Gson binds each field to the JSON key in
 * its annotation, and absent keys stay null. The flags are Boolean objects, so each can be true,
 * false or null, and their is-getters return the wrapper, not boolean. Equality, hashing and
 * toString each go through all nine fields in the same order.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One day of a trip with its meal and lodging allowances
 */
public class TripDay {
  /**
   * Kept as the raw JSON string; this class does not parse it, so equality compares the text
   * exactly as received.
   */
  @SerializedName("date")
  private String date = null;

  @SerializedName("breakfastAllowanceId")
  private String breakfastAllowanceId = null;

  @SerializedName("lunchAllowanceId")
  private String lunchAllowanceId = null;

  @SerializedName("dinnerAllowanceId")
  private String dinnerAllowanceId = null;

  @SerializedName("lodgingAllowanceId")
  private String lodgingAllowanceId = null;

  /**
   * A null here means the key was absent or never set, which is distinct from false; code that
   * unboxes it to boolean gets a NullPointerException when it is null.
   */
  @SerializedName("breakfastDeduction")
  private Boolean breakfastDeduction = null;

  @SerializedName("lunchDeduction")
  private Boolean lunchDeduction = null;

  @SerializedName("dinnerDeduction")
  private Boolean dinnerDeduction = null;

  @SerializedName("lodgingDeduction")
  private Boolean lodgingDeduction = null;

  /**
   * Returns this, so a day can be built in one chain, for example new
   * TripDay().date(d).lunchAllowanceId(a).lunchDeduction(true).
   */
  public TripDay date(String date) {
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

  public TripDay breakfastAllowanceId(String breakfastAllowanceId) {
    this.breakfastAllowanceId = breakfastAllowanceId;
    return this;
  }

  /**
   * Get breakfastAllowanceId
   * @return breakfastAllowanceId
  **/
  public String getBreakfastAllowanceId() {
    return breakfastAllowanceId;
  }

  public void setBreakfastAllowanceId(String breakfastAllowanceId) {
    this.breakfastAllowanceId = breakfastAllowanceId;
  }

  public TripDay lunchAllowanceId(String lunchAllowanceId) {
    this.lunchAllowanceId = lunchAllowanceId;
    return this;
  }

  /**
   * Get lunchAllowanceId
   * @return lunchAllowanceId
  **/
  public String getLunchAllowanceId() {
    return lunchAllowanceId;
  }

  public void setLunchAllowanceId(String lunchAllowanceId) {
    this.lunchAllowanceId = lunchAllowanceId;
  }

  public TripDay dinnerAllowanceId(String dinnerAllowanceId) {
    this.dinnerAllowanceId = dinnerAllowanceId;
    return this;
  }

  /**
   * Get dinnerAllowanceId
   * @return dinnerAllowanceId
  **/
  public String getDinnerAllowanceId() {
    return dinnerAllowanceId;
  }

  public void setDinnerAllowanceId(String dinnerAllowanceId) {
    this.dinnerAllowanceId = dinnerAllowanceId;
  }

  public TripDay lodgingAllowanceId(String lodgingAllowanceId) {
    this.lodgingAllowanceId = lodgingAllowanceId;
    return this;
  }

  /**
   * Get lodgingAllowanceId
   * @return lodgingAllowanceId
  **/
  public String getLodgingAllowanceId() {
    return lodgingAllowanceId;
  }

  public void setLodgingAllowanceId(String lodgingAllowanceId) {
    this.lodgingAllowanceId = lodgingAllowanceId;
  }

  public TripDay breakfastDeduction(Boolean breakfastDeduction) {
    this.breakfastDeduction = breakfastDeduction;
    return this;
  }

  /**
   * Get breakfastDeduction
   * @return breakfastDeduction
  **/
  public Boolean isBreakfastDeduction() {
    // Returns the Boolean as stored, possibly null; testing it directly in an if unboxes it and
    // throws NullPointerException on null, so Boolean.TRUE.equals(...) is the form that tolerates
    // null.
    return breakfastDeduction;
  }

  public void setBreakfastDeduction(Boolean breakfastDeduction) {
    this.breakfastDeduction = breakfastDeduction;
  }

  public TripDay lunchDeduction(Boolean lunchDeduction) {
    this.lunchDeduction = lunchDeduction;
    return this;
  }

  /**
   * Get lunchDeduction
   * @return lunchDeduction
  **/
  public Boolean isLunchDeduction() {
    return lunchDeduction;
  }

  public void setLunchDeduction(Boolean lunchDeduction) {
    this.lunchDeduction = lunchDeduction;
  }

  public TripDay dinnerDeduction(Boolean dinnerDeduction) {
    this.dinnerDeduction = dinnerDeduction;
    return this;
  }

  /**
   * Get dinnerDeduction
   * @return dinnerDeduction
  **/
  public Boolean isDinnerDeduction() {
    return dinnerDeduction;
  }

  public void setDinnerDeduction(Boolean dinnerDeduction) {
    this.dinnerDeduction = dinnerDeduction;
  }

  public TripDay lodgingDeduction(Boolean lodgingDeduction) {
    this.lodgingDeduction = lodgingDeduction;
    return this;
  }

  /**
   * Get lodgingDeduction
   * @return lodgingDeduction
  **/
  public Boolean isLodgingDeduction() {
    return lodgingDeduction;
  }

  public void setLodgingDeduction(Boolean lodgingDeduction) {
    this.lodgingDeduction = lodgingDeduction;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass() rather than instanceof, so instances of a subclass never equal a TripDay.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TripDay tripDay = (TripDay) o;
    // Flags compare by value through Objects.equals, so null only equals null; a day with
    // lunchDeduction null differs from one with false.
    return Objects.equals(this.date, tripDay.date) &&
        Objects.equals(this.breakfastAllowanceId, tripDay.breakfastAllowanceId) &&
        Objects.equals(this.lunchAllowanceId, tripDay.lunchAllowanceId) &&
        Objects.equals(this.dinnerAllowanceId, tripDay.dinnerAllowanceId) &&
        Objects.equals(this.lodgingAllowanceId, tripDay.lodgingAllowanceId) &&
        Objects.equals(this.breakfastDeduction, tripDay.breakfastDeduction) &&
        Objects.equals(this.lunchDeduction, tripDay.lunchDeduction) &&
        Objects.equals(this.dinnerDeduction, tripDay.dinnerDeduction) &&
        Objects.equals(this.lodgingDeduction, tripDay.lodgingDeduction);
  }

  @Override
  public int hashCode() {
    // Objects.hash over the nine fields in the order equals checks them; any field change alters
    // the hash, so a TripDay should not be mutated while it is a key in a HashMap or an element of
    // a HashSet.
    return Objects.hash(date, breakfastAllowanceId, lunchAllowanceId, dinnerAllowanceId, lodgingAllowanceId, breakfastDeduction, lunchDeduction, dinnerDeduction, lodgingDeduction);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TripDay {\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    breakfastAllowanceId: ").append(toIndentedString(breakfastAllowanceId)).append("\n");
    sb.append("    lunchAllowanceId: ").append(toIndentedString(lunchAllowanceId)).append("\n");
    sb.append("    dinnerAllowanceId: ").append(toIndentedString(dinnerAllowanceId)).append("\n");
    sb.append("    lodgingAllowanceId: ").append(toIndentedString(lodgingAllowanceId)).append("\n");
    sb.append("    breakfastDeduction: ").append(toIndentedString(breakfastDeduction)).append("\n");
    sb.append("    lunchDeduction: ").append(toIndentedString(lunchDeduction)).append("\n");
    sb.append("    dinnerDeduction: ").append(toIndentedString(dinnerDeduction)).append("\n");
    sb.append("    lodgingDeduction: ").append(toIndentedString(lodgingDeduction)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Null prints as null, and each line break in a nested value's text gets four spaces after it so
   * multi-line values stay indented.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

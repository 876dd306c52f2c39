/*
 * Holds one JSON payload of time-account display settings for the Retrofit client, mapped field by
 * field by Gson through the SerializedName keys. Thirteen scalar fields carry display switches,
 * holiday unit text and report flags, and two lists carry the standard and custom balance entries.
 * Every field has a fluent method that sets it and returns the same object for chaining, plus a
 * getter and a void setter; the two add methods create their list on first use. equals, hashCode
 * and toString all walk the same fifteen fields, so a new field has to be added to all three to
 * keep them consistent.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Balances {
  /**
   * The only field with a non-null starting value: a freshly constructed object reports TRUE here
   * while every other field reports null, and two new instances compare equal with TRUE in this
   * field.
   */
  @SerializedName("displayHourAmountsDecimal")
  private Boolean displayHourAmountsDecimal = Boolean.TRUE;

  /**
   * The display flags are boxed Boolean and start null, so a caller that unboxes one of them into
   * a boolean gets a NullPointerException until it is set or filled from JSON.
   */
  @SerializedName("displayWorkHours")
  private Boolean displayWorkHours = null;

  @SerializedName("displayTargetTime")
  private Boolean displayTargetTime = null;

  @SerializedName("displayOverTime")
  private Boolean displayOverTime = null;

  @SerializedName("displayHolidayBalance")
  private Boolean displayHolidayBalance = null;

  @SerializedName("displayPublicHolidayBalance")
  private Boolean displayPublicHolidayBalance = null;

  @SerializedName("displayCustomBalance")
  private Boolean displayCustomBalance = null;

  /**
   * Plain strings that this class stores as received; it neither checks nor converts the holiday
   * unit type, unit or description.
   */
  @SerializedName("holidayUnitType")
  private String holidayUnitType = null;

  @SerializedName("holidayUnit")
  private String holidayUnit = null;

  @SerializedName("holidayUnitDescription")
  private String holidayUnitDescription = null;

  @SerializedName("overTimeActive")
  private Boolean overTimeActive = null;

  @SerializedName("hasAbsenceReport")
  private Boolean hasAbsenceReport = null;

  @SerializedName("hasTimeReport")
  private Boolean hasTimeReport = null;

  /**
   * Starts null rather than empty, so getBalances returns null until a list is set or the first
   * item is added.
   */
  @SerializedName("balances")
  private List<Balance> balances = null;

  @SerializedName("customBalances")
  private List<CustomBalance> customBalances = null;

  /**
   * Fluent form of the setter: assigns and returns this, so calls can be chained, for example new
   * Balances().displayWorkHours(true).displayOverTime(false).
   */
  public Balances displayHourAmountsDecimal(Boolean displayHourAmountsDecimal) {
    this.displayHourAmountsDecimal = displayHourAmountsDecimal;
    return this;
  }


  /**
   * Days hours and minutes formated with decimals
   * @return displayHourAmountsDecimal
   **/

  public Boolean isDisplayHourAmountsDecimal() {
    return displayHourAmountsDecimal;
  }

  public void setDisplayHourAmountsDecimal(Boolean displayHourAmountsDecimal) {
    this.displayHourAmountsDecimal = displayHourAmountsDecimal;
  }

  public Balances displayWorkHours(Boolean displayWorkHours) {
    this.displayWorkHours = displayWorkHours;
    return this;
  }


  /**
   * Die Summe der Arbeitsstunden anzeigen?
   * @return displayWorkHours
   **/

  public Boolean isDisplayWorkHours() {
    return displayWorkHours;
  }

  public void setDisplayWorkHours(Boolean displayWorkHours) {
    this.displayWorkHours = displayWorkHours;
  }

  public Balances displayTargetTime(Boolean displayTargetTime) {
    this.displayTargetTime = displayTargetTime;
    return this;
  }


  /**
   * Die Sollstunden anzeigen?
   * @return displayTargetTime
   **/

  public Boolean isDisplayTargetTime() {
    return displayTargetTime;
  }

  public void setDisplayTargetTime(Boolean displayTargetTime) {
    this.displayTargetTime = displayTargetTime;
  }

  public Balances displayOverTime(Boolean displayOverTime) {
    this.displayOverTime = displayOverTime;
    return this;
  }


  /**
   * Die Überstunden anzeigen?
   * @return displayOverTime
   **/

  public Boolean isDisplayOverTime() {
    return displayOverTime;
  }

  public void setDisplayOverTime(Boolean displayOverTime) {
    this.displayOverTime = displayOverTime;
  }

  public Balances displayHolidayBalance(Boolean displayHolidayBalance) {
    this.displayHolidayBalance = displayHolidayBalance;
    return this;
  }


  /**
   * Die Ferienansprüche anzeigen?
   * @return displayHolidayBalance
   **/

  public Boolean isDisplayHolidayBalance() {
    return displayHolidayBalance;
  }

  public void setDisplayHolidayBalance(Boolean displayHolidayBalance) {
    this.displayHolidayBalance = displayHolidayBalance;
  }

  public Balances displayPublicHolidayBalance(Boolean displayPublicHolidayBalance) {
    this.displayPublicHolidayBalance = displayPublicHolidayBalance;
    return this;
  }


  /**
   * Die Feiertagsansprüche anzeigen?
   * @return displayPublicHolidayBalance
   **/

  public Boolean isDisplayPublicHolidayBalance() {
    return displayPublicHolidayBalance;
  }

  public void setDisplayPublicHolidayBalance(Boolean displayPublicHolidayBalance) {
    this.displayPublicHolidayBalance = displayPublicHolidayBalance;
  }

  public Balances displayCustomBalance(Boolean displayCustomBalance) {
    this.displayCustomBalance = displayCustomBalance;
    return this;
  }


  /**
   * Die benutzerdefinierten Zeitkonten anzeigen?
   * @return displayCustomBalance
   **/

  public Boolean isDisplayCustomBalance() {
    return displayCustomBalance;
  }

  public void setDisplayCustomBalance(Boolean displayCustomBalance) {
    this.displayCustomBalance = displayCustomBalance;
  }

  public Balances holidayUnitType(String holidayUnitType) {
    this.holidayUnitType = holidayUnitType;
    return this;
  }


  /**
   * Art der Einheit, in welcher der Urlaub geführt wird.
   * @return holidayUnitType
   **/

  public String getHolidayUnitType() {
    return holidayUnitType;
  }

  public void setHolidayUnitType(String holidayUnitType) {
    this.holidayUnitType = holidayUnitType;
  }

  public Balances holidayUnit(String holidayUnit) {
    this.holidayUnit = holidayUnit;
    return this;
  }


  /**
   * Einheit des Urlaubs.
   * @return holidayUnit
   **/

  public String getHolidayUnit() {
    return holidayUnit;
  }

  public void setHolidayUnit(String holidayUnit) {
    this.holidayUnit = holidayUnit;
  }

  public Balances holidayUnitDescription(String holidayUnitDescription) {
    this.holidayUnitDescription = holidayUnitDescription;
    return this;
  }


  /**
   * Mit welcher Bezeichnung die in holidayUnit angegebene Einheit gekennzeichnet wird.
   * @return holidayUnitDescription
   **/

  public String getHolidayUnitDescription() {
    return holidayUnitDescription;
  }

  public void setHolidayUnitDescription(String holidayUnitDescription) {
    this.holidayUnitDescription = holidayUnitDescription;
  }

  public Balances overTimeActive(Boolean overTimeActive) {
    this.overTimeActive = overTimeActive;
    return this;
  }


  /**
   * Ob die Überstunden aktiviert sind.
   * @return overTimeActive
   **/

  public Boolean isOverTimeActive() {
    return overTimeActive;
  }

  public void setOverTimeActive(Boolean overTimeActive) {
    this.overTimeActive = overTimeActive;
  }

  public Balances hasAbsenceReport(Boolean hasAbsenceReport) {
    this.hasAbsenceReport = hasAbsenceReport;
    return this;
  }


  /**
   * Ob ein Abwesenheitsreport vorhanden ist.
   * @return hasAbsenceReport
   **/

  public Boolean isHasAbsenceReport() {
    return hasAbsenceReport;
  }

  public void setHasAbsenceReport(Boolean hasAbsenceReport) {
    this.hasAbsenceReport = hasAbsenceReport;
  }

  public Balances hasTimeReport(Boolean hasTimeReport) {
    this.hasTimeReport = hasTimeReport;
    return this;
  }


  /**
   * Ob ein Arbeitszeiten Report vorhanden ist.
   * @return hasTimeReport
   **/

  public Boolean isHasTimeReport() {
    return hasTimeReport;
  }

  public void setHasTimeReport(Boolean hasTimeReport) {
    this.hasTimeReport = hasTimeReport;
  }

  /**
   * Stores the caller's list reference itself, so later changes to that list, and items added
   * through addBalancesItem, are shared with the caller.
   */
  public Balances balances(List<Balance> balances) {
    this.balances = balances;
    return this;
  }

  /**
   * Creates an ArrayList only when no list is held yet, then appends the item at the end; if a
   * list was set earlier through balances or setBalances, the item goes into that list, so a
   * fixed-size or unmodifiable list there makes add throw UnsupportedOperationException. Null
   * items are appended as given.
   */
  public Balances addBalancesItem(Balance balancesItem) {
    if (this.balances == null) {
      this.balances = new ArrayList<Balance>();
    }
    if (this.balances == null) {
      this.balances = new ArrayList<Balance>();
    }
    this.balances.add(balancesItem);
    return this;
  }


  /**
   * Liste mit Standardbalances.
   * @return balances
   **/

  public List<Balance> getBalances() {
    // Returns the held list itself, not a copy, so changes made through it alter this object and
    // its equals and hashCode results.
    return balances;
  }

  public void setBalances(List<Balance> balances) {
    this.balances = balances;
  }

  public Balances customBalances(List<CustomBalance> customBalances) {
    this.customBalances = customBalances;
    return this;
  }

  /**
   * Same lazy creation and append as addBalancesItem, applied to the custom balance list.
   */
  public Balances addCustomBalancesItem(CustomBalance customBalancesItem) {
    if (this.customBalances == null) {
      this.customBalances = new ArrayList<CustomBalance>();
    }
    if (this.customBalances == null) {
      this.customBalances = new ArrayList<CustomBalance>();
    }
    this.customBalances.add(customBalancesItem);
    return this;
  }


  /**
   * Liste mit benutzerdefinierten Zeitkonten.
   * @return customBalances
   **/

  public List<CustomBalance> getCustomBalances() {
    return customBalances;
  }

  public void setCustomBalances(List<CustomBalance> customBalances) {
    this.customBalances = customBalances;
  }


  /**
   * Uses getClass rather than instanceof, so a subclass instance never equals a Balances;
   * Objects.equals treats two nulls as equal, and the lists are compared with List.equals, element
   * by element in order.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The local variable has the same name as the list field; this.balances and balances.balances
    // below tell the two apart.
    Balances balances = (Balances) o;
    return Objects.equals(this.displayHourAmountsDecimal, balances.displayHourAmountsDecimal) &&
        Objects.equals(this.displayWorkHours, balances.displayWorkHours) &&
        Objects.equals(this.displayTargetTime, balances.displayTargetTime) &&
        Objects.equals(this.displayOverTime, balances.displayOverTime) &&
        Objects.equals(this.displayHolidayBalance, balances.displayHolidayBalance) &&
        Objects.equals(this.displayPublicHolidayBalance, balances.displayPublicHolidayBalance) &&
        Objects.equals(this.displayCustomBalance, balances.displayCustomBalance) &&
        Objects.equals(this.holidayUnitType, balances.holidayUnitType) &&
        Objects.equals(this.holidayUnit, balances.holidayUnit) &&
        Objects.equals(this.holidayUnitDescription, balances.holidayUnitDescription) &&
        Objects.equals(this.overTimeActive, balances.overTimeActive) &&
        Objects.equals(this.hasAbsenceReport, balances.hasAbsenceReport) &&
        Objects.equals(this.hasTimeReport, balances.hasTimeReport) &&
        Objects.equals(this.balances, balances.balances) &&
        Objects.equals(this.customBalances, balances.customBalances);
  }

  /**
   * Hashes exactly the fields that equals compares, so equal objects give equal hash codes;
   * changing any field, including a list held by reference, changes the hash, which matters while
   * the object sits in a HashSet or serves as a HashMap key.
   */
  @Override
  public int hashCode() {
    return Objects.hash(displayHourAmountsDecimal, displayWorkHours, displayTargetTime, displayOverTime, displayHolidayBalance, displayPublicHolidayBalance, displayCustomBalance, holidayUnitType, holidayUnit, holidayUnitDescription, overTimeActive, hasAbsenceReport, hasTimeReport, balances, customBalances);
  }


  /**
   * Builds a multi-line dump with one "name: value" line per field, indented by four spaces;
   * nested objects and lists are indented further by toIndentedString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Balances {\n");
    
    sb.append("    displayHourAmountsDecimal: ").append(toIndentedString(displayHourAmountsDecimal)).append("\n");
    sb.append("    displayWorkHours: ").append(toIndentedString(displayWorkHours)).append("\n");
    sb.append("    displayTargetTime: ").append(toIndentedString(displayTargetTime)).append("\n");
    sb.append("    displayOverTime: ").append(toIndentedString(displayOverTime)).append("\n");
    sb.append("    displayHolidayBalance: ").append(toIndentedString(displayHolidayBalance)).append("\n");
    sb.append("    displayPublicHolidayBalance: ").append(toIndentedString(displayPublicHolidayBalance)).append("\n");
    sb.append("    displayCustomBalance: ").append(toIndentedString(displayCustomBalance)).append("\n");
    sb.append("    holidayUnitType: ").append(toIndentedString(holidayUnitType)).append("\n");
    sb.append("    holidayUnit: ").append(toIndentedString(holidayUnit)).append("\n");
    sb.append("    holidayUnitDescription: ").append(toIndentedString(holidayUnitDescription)).append("\n");
    sb.append("    overTimeActive: ").append(toIndentedString(overTimeActive)).append("\n");
    sb.append("    hasAbsenceReport: ").append(toIndentedString(hasAbsenceReport)).append("\n");
    sb.append("    hasTimeReport: ").append(toIndentedString(hasTimeReport)).append("\n");
    sb.append("    balances: ").append(toIndentedString(balances)).append("\n");
    sb.append("    customBalances: ").append(toIndentedString(customBalances)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Prints null as the text null and indents every line after the first by four spaces, so a
   * nested block "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }" inside the
   * outer dump.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}

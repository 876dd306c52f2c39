/*
 * Carries one employee balance record as a Gson-mapped model: a state enum, an employee number and
 * nineteen string fields for date, hours and holiday figures, each bound to its JSON key by
 * @SerializedName. Every field starts as null and has a fluent setter returning this for chaining,
 * plus a plain getter and setter. The nested StateEnum maps its constants to exact JSON strings
 * through its own TypeAdapter, which Gson finds through the @JsonAdapter annotation. equals and
 * hashCode cover the same twenty-one fields, and toString prints each of them on its own indented
 * line.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

public class Balance {
  /**
   * Gson reads and writes this enum through Adapter rather than by constant name, so the JSON
   * carries the mixed-case value strings such as "NoFlexTimeBalance" instead of
   * "NOFLEXTIMEBALANCE".
   */
  @JsonAdapter(StateEnum.Adapter.class)
  public enum StateEnum {
    OK("Ok"),

    NOFLEXTIMEBALANCE("NoFlexTimeBalance"),

    NOTWORKING("NotWorking");

    /**
     * The wire string for each constant; getValue and toString both return it, so printing a
     * constant shows the JSON form.
     */
    private String value;

    StateEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Convert a String into StateEnum.
     */
    public static StateEnum fromValue(String input) {
      // Linear scan over all constants with a case-sensitive equals, so "NotWorking" gives
      // NOTWORKING while "notworking" or "NOTWORKING" match nothing; a null input also matches
      // nothing, since equals on a non-null string returns false for null.
      for (StateEnum b : StateEnum.values()) {
        if (String.valueOf(b.value).equals(input)) {
          return b;
        }
      }
      // Unknown strings map to null rather than throwing, so a deserialized Balance can hold a
      // null state for a value the enum does not list.
      return null;
    }
    public static class Adapter extends TypeAdapter<StateEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StateEnum enumeration) throws IOException {
        // Writes the value string, not the constant name, so what is written is exactly what read
        // and fromValue accept back.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StateEnum read(final JsonReader jsonReader) throws IOException {
        // The string read here goes straight to fromValue, so its case-sensitive matching decides
        // which constant, or null, comes back.
        String value = String.valueOf(jsonReader.nextString());
        return StateEnum.fromValue(value);
      }
    }
  }

  /**
   * Serialized under the key "state" through StateEnum.Adapter; stays null when the key is absent
   * from the JSON or its value is not matched by fromValue.
   */
  @SerializedName("state")
  private StateEnum state = null;

  @SerializedName("employeeNr")
  private Integer employeeNr = null;

  /**
   * This and the date and hour figures below are kept as raw strings exactly as received; nothing
   * in this class parses them or does arithmetic on them, so any numeric or date format is left to
   * callers.
   */
  @SerializedName("datePer")
  private String datePer = null;

  @SerializedName("targetHours")
  private String targetHours = null;

  @SerializedName("flexTimeBalance")
  private String flexTimeBalance = null;

  @SerializedName("extraHoursBalance")
  private String extraHoursBalance = null;

  @SerializedName("overTimeBalance")
  private String overTimeBalance = null;

  @SerializedName("restDayBalance")
  private String restDayBalance = null;

  @SerializedName("workHours")
  private String workHours = null;

  /**
   * The holiday group and the public-holiday group after it share the same six-field layout:
   * carry-over, value, balance, value at year end, correction and balance at year end.
   */
  @SerializedName("holidayCarryOver")
  private String holidayCarryOver = null;

  @SerializedName("holidayValue")
  private String holidayValue = null;

  @SerializedName("holidayBalance")
  private String holidayBalance = null;

  @SerializedName("holidayValueYearEnd")
  private String holidayValueYearEnd = null;

  @SerializedName("holidayCorrection")
  private String holidayCorrection = null;

  @SerializedName("holidayBalanceYearEnd")
  private String holidayBalanceYearEnd = null;

  @SerializedName("publicHolidayCarryOver")
  private String publicHolidayCarryOver = null;

  @SerializedName("publicHolidayValue")
  private String publicHolidayValue = null;

  @SerializedName("publicHolidayBalance")
  private String publicHolidayBalance = null;

  @SerializedName("publicHolidayValueYearEnd")
  private String publicHolidayValueYearEnd = null;

  @SerializedName("publicHolidayCorrection")
  private String publicHolidayCorrection = null;

  @SerializedName("publicHolidayBalanceYearEnd")
  private String publicHolidayBalanceYearEnd = null;

  /**
   * Assigns and returns this, so a caller can chain, for example, new
   * Balance().state(StateEnum.OK).employeeNr(42) in one expression; every field below follows the
   * same pattern.
   */
  public Balance state(StateEnum state) {
    this.state = state;
    return this;
  }

  public StateEnum getState() {
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  public Balance employeeNr(Integer employeeNr) {
    this.employeeNr = employeeNr;
    return this;
  }

  public Integer getEmployeeNr() {
    return employeeNr;
  }

  public void setEmployeeNr(Integer employeeNr) {
    this.employeeNr = employeeNr;
  }

  public Balance datePer(String datePer) {
    this.datePer = datePer;
    return this;
  }

  public String getDatePer() {
    return datePer;
  }

  public void setDatePer(String datePer) {
    this.datePer = datePer;
  }

  public Balance targetHours(String targetHours) {
    this.targetHours = targetHours;
    return this;
  }

  public String getTargetHours() {
    return targetHours;
  }

  public void setTargetHours(String targetHours) {
    this.targetHours = targetHours;
  }

  public Balance flexTimeBalance(String flexTimeBalance) {
    this.flexTimeBalance = flexTimeBalance;
    return this;
  }

  public String getFlexTimeBalance() {
    return flexTimeBalance;
  }

  public void setFlexTimeBalance(String flexTimeBalance) {
    this.flexTimeBalance = flexTimeBalance;
  }

  public Balance extraHoursBalance(String extraHoursBalance) {
    this.extraHoursBalance = extraHoursBalance;
    return this;
  }

  public String getExtraHoursBalance() {
    return extraHoursBalance;
  }

  public void setExtraHoursBalance(String extraHoursBalance) {
    this.extraHoursBalance = extraHoursBalance;
  }

  public Balance overTimeBalance(String overTimeBalance) {
    this.overTimeBalance = overTimeBalance;
    return this;
  }

  public String getOverTimeBalance() {
    return overTimeBalance;
  }

  public void setOverTimeBalance(String overTimeBalance) {
    this.overTimeBalance = overTimeBalance;
  }

  public Balance restDayBalance(String restDayBalance) {
    this.restDayBalance = restDayBalance;
    return this;
  }

  public String getRestDayBalance() {
    return restDayBalance;
  }

  public void setRestDayBalance(String restDayBalance) {
    this.restDayBalance = restDayBalance;
  }

  public Balance workHours(String workHours) {
    this.workHours = workHours;
    return this;
  }

  public String getWorkHours() {
    return workHours;
  }

  public void setWorkHours(String workHours) {
    this.workHours = workHours;
  }

  public Balance holidayCarryOver(String holidayCarryOver) {
    this.holidayCarryOver = holidayCarryOver;
    return this;
  }

  public String getHolidayCarryOver() {
    return holidayCarryOver;
  }

  public void setHolidayCarryOver(String holidayCarryOver) {
    this.holidayCarryOver = holidayCarryOver;
  }

  public Balance holidayValue(String holidayValue) {
    this.holidayValue = holidayValue;
    return this;
  }

  public String getHolidayValue() {
    return holidayValue;
  }

  public void setHolidayValue(String holidayValue) {
    this.holidayValue = holidayValue;
  }

  public Balance holidayBalance(String holidayBalance) {
    this.holidayBalance = holidayBalance;
    return this;
  }

  public String getHolidayBalance() {
    return holidayBalance;
  }

  public void setHolidayBalance(String holidayBalance) {
    this.holidayBalance = holidayBalance;
  }

  public Balance holidayValueYearEnd(String holidayValueYearEnd) {
    this.holidayValueYearEnd = holidayValueYearEnd;
    return this;
  }

  public String getHolidayValueYearEnd() {
    return holidayValueYearEnd;
  }

  public void setHolidayValueYearEnd(String holidayValueYearEnd) {
    this.holidayValueYearEnd = holidayValueYearEnd;
  }

  public Balance holidayCorrection(String holidayCorrection) {
    this.holidayCorrection = holidayCorrection;
    return this;
  }

  public String getHolidayCorrection() {
    return holidayCorrection;
  }

  public void setHolidayCorrection(String holidayCorrection) {
    this.holidayCorrection = holidayCorrection;
  }

  public Balance holidayBalanceYearEnd(String holidayBalanceYearEnd) {
    this.holidayBalanceYearEnd = holidayBalanceYearEnd;
    return this;
  }

  public String getHolidayBalanceYearEnd() {
    return holidayBalanceYearEnd;
  }

  public void setHolidayBalanceYearEnd(String holidayBalanceYearEnd) {
    this.holidayBalanceYearEnd = holidayBalanceYearEnd;
  }

  public Balance publicHolidayCarryOver(String publicHolidayCarryOver) {
    this.publicHolidayCarryOver = publicHolidayCarryOver;
    return this;
  }

  public String getPublicHolidayCarryOver() {
    return publicHolidayCarryOver;
  }

  public void setPublicHolidayCarryOver(String publicHolidayCarryOver) {
    this.publicHolidayCarryOver = publicHolidayCarryOver;
  }

  public Balance publicHolidayValue(String publicHolidayValue) {
    this.publicHolidayValue = publicHolidayValue;
    return this;
  }

  public String getPublicHolidayValue() {
    return publicHolidayValue;
  }

  public void setPublicHolidayValue(String publicHolidayValue) {
    this.publicHolidayValue = publicHolidayValue;
  }

  public Balance publicHolidayBalance(String publicHolidayBalance) {
    this.publicHolidayBalance = publicHolidayBalance;
    return this;
  }

  public String getPublicHolidayBalance() {
    return publicHolidayBalance;
  }

  public void setPublicHolidayBalance(String publicHolidayBalance) {
    this.publicHolidayBalance = publicHolidayBalance;
  }

  public Balance publicHolidayValueYearEnd(String publicHolidayValueYearEnd) {
    this.publicHolidayValueYearEnd = publicHolidayValueYearEnd;
    return this;
  }

  public String getPublicHolidayValueYearEnd() {
    return publicHolidayValueYearEnd;
  }

  public void setPublicHolidayValueYearEnd(String publicHolidayValueYearEnd) {
    this.publicHolidayValueYearEnd = publicHolidayValueYearEnd;
  }

  public Balance publicHolidayCorrection(String publicHolidayCorrection) {
    this.publicHolidayCorrection = publicHolidayCorrection;
    return this;
  }

  public String getPublicHolidayCorrection() {
    return publicHolidayCorrection;
  }

  public void setPublicHolidayCorrection(String publicHolidayCorrection) {
    this.publicHolidayCorrection = publicHolidayCorrection;
  }

  public Balance publicHolidayBalanceYearEnd(String publicHolidayBalanceYearEnd) {
    this.publicHolidayBalanceYearEnd = publicHolidayBalanceYearEnd;
    return this;
  }

  public String getPublicHolidayBalanceYearEnd() {
    return publicHolidayBalanceYearEnd;
  }

  public void setPublicHolidayBalanceYearEnd(String publicHolidayBalanceYearEnd) {
    this.publicHolidayBalanceYearEnd = publicHolidayBalanceYearEnd;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass() equality rather than instanceof means an instance of a subclass never equals a
    // plain Balance, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Balance balance = (Balance) o;
    // Compares all twenty-one fields with Objects.equals, which treats two nulls as equal; a field
    // added to the class must also go here, into hashCode and into toString to keep the three in
    // step.
    return Objects.equals(this.state, balance.state) &&
        Objects.equals(this.employeeNr, balance.employeeNr) &&
        Objects.equals(this.datePer, balance.datePer) &&
        Objects.equals(this.targetHours, balance.targetHours) &&
        Objects.equals(this.flexTimeBalance, balance.flexTimeBalance) &&
        Objects.equals(this.extraHoursBalance, balance.extraHoursBalance) &&
        Objects.equals(this.overTimeBalance, balance.overTimeBalance) &&
        Objects.equals(this.restDayBalance, balance.restDayBalance) &&
        Objects.equals(this.workHours, balance.workHours) &&
        Objects.equals(this.holidayCarryOver, balance.holidayCarryOver) &&
        Objects.equals(this.holidayValue, balance.holidayValue) &&
        Objects.equals(this.holidayBalance, balance.holidayBalance) &&
        Objects.equals(this.holidayValueYearEnd, balance.holidayValueYearEnd) &&
        Objects.equals(this.holidayCorrection, balance.holidayCorrection) &&
        Objects.equals(this.holidayBalanceYearEnd, balance.holidayBalanceYearEnd) &&
        Objects.equals(this.publicHolidayCarryOver, balance.publicHolidayCarryOver) &&
        Objects.equals(this.publicHolidayValue, balance.publicHolidayValue) &&
        Objects.equals(this.publicHolidayBalance, balance.publicHolidayBalance) &&
        Objects.equals(this.publicHolidayValueYearEnd, balance.publicHolidayValueYearEnd) &&
        Objects.equals(this.publicHolidayCorrection, balance.publicHolidayCorrection) &&
        Objects.equals(this.publicHolidayBalanceYearEnd, balance.publicHolidayBalanceYearEnd);
  }

  @Override
  public int hashCode() {
    // Hashes the same twenty-one fields that equals compares, in declaration order, so objects
    // equal under equals always get the same hash; enum constants hash by identity, which is
    // stable within one run.
    return Objects.hash(state, employeeNr, datePer, targetHours, flexTimeBalance, extraHoursBalance, overTimeBalance, restDayBalance, workHours, holidayCarryOver, holidayValue, holidayBalance, holidayValueYearEnd, holidayCorrection, holidayBalanceYearEnd, publicHolidayCarryOver, publicHolidayValue, publicHolidayBalance, publicHolidayValueYearEnd, publicHolidayCorrection, publicHolidayBalanceYearEnd);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Balance {\n");
    // Each line starts with four spaces and every value goes through toIndentedString, so a
    // multi-line value stays indented under its key.
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    employeeNr: ").append(toIndentedString(employeeNr)).append("\n");
    sb.append("    datePer: ").append(toIndentedString(datePer)).append("\n");
    sb.append("    targetHours: ").append(toIndentedString(targetHours)).append("\n");
    sb.append("    flexTimeBalance: ").append(toIndentedString(flexTimeBalance)).append("\n");
    sb.append("    extraHoursBalance: ").append(toIndentedString(extraHoursBalance)).append("\n");
    sb.append("    overTimeBalance: ").append(toIndentedString(overTimeBalance)).append("\n");
    sb.append("    restDayBalance: ").append(toIndentedString(restDayBalance)).append("\n");
    sb.append("    workHours: ").append(toIndentedString(workHours)).append("\n");
    sb.append("    holidayCarryOver: ").append(toIndentedString(holidayCarryOver)).append("\n");
    sb.append("    holidayValue: ").append(toIndentedString(holidayValue)).append("\n");
    sb.append("    holidayBalance: ").append(toIndentedString(holidayBalance)).append("\n");
    sb.append("    holidayValueYearEnd: ").append(toIndentedString(holidayValueYearEnd)).append("\n");
    sb.append("    holidayCorrection: ").append(toIndentedString(holidayCorrection)).append("\n");
    sb.append("    holidayBalanceYearEnd: ").append(toIndentedString(holidayBalanceYearEnd)).append("\n");
    sb.append("    publicHolidayCarryOver: ").append(toIndentedString(publicHolidayCarryOver)).append("\n");
    sb.append("    publicHolidayValue: ").append(toIndentedString(publicHolidayValue)).append("\n");
    sb.append("    publicHolidayBalance: ").append(toIndentedString(publicHolidayBalance)).append("\n");
    sb.append("    publicHolidayValueYearEnd: ").append(toIndentedString(publicHolidayValueYearEnd)).append("\n");
    sb.append("    publicHolidayCorrection: ").append(toIndentedString(publicHolidayCorrection)).append("\n");
    sb.append("    publicHolidayBalanceYearEnd: ").append(toIndentedString(publicHolidayBalanceYearEnd)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Prints a null field as the literal text null instead of calling toString on it.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first: "a\nb" becomes "a\n    b", matching the four spaces put
    // before each key in toString.
    return o.toString().replace("\n", "\n    ");
  }

}

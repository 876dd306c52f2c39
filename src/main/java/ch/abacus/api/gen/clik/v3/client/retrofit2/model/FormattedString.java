/*
 * Carries a message as a default format string plus an ordered list of string arguments; this
 * class does no formatting itself. Both fields map to JSON keys and have getter, setter and fluent
 * forms, and the list can also grow one argument at a time.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A message format with its arguments
 */
public class FormattedString {
  @SerializedName("defaultFormatString")
  private String defaultFormatString = null;

  @SerializedName("formatStringArgs")
  private List<String> formatStringArgs = null;

  public FormattedString defaultFormatString(String defaultFormatString) {
    this.defaultFormatString = defaultFormatString;
    return this;
  }

  /**
   * Get defaultFormatString
   * @return defaultFormatString
  **/
  public String getDefaultFormatString() {
    return defaultFormatString;
  }

  public void setDefaultFormatString(String defaultFormatString) {
    this.defaultFormatString = defaultFormatString;
  }

  /**
   * Keeps the passed list itself rather than a copy, so appending later through
   * addFormatStringArgsItem changes the caller's list too.
   */
  public FormattedString formatStringArgs(List<String> formatStringArgs) {
    this.formatStringArgs = formatStringArgs;
    return this;
  }

  /**
   * Creates an ArrayList on first use and appends, so arguments keep call order: adding "a" then
   * "b" gives [a, b], and index positions follow that order.
   */
  public FormattedString addFormatStringArgsItem(String formatStringArgsItem) {
    if (this.formatStringArgs == null) {
      this.formatStringArgs = new ArrayList<>();
    }
    this.formatStringArgs.add(formatStringArgsItem);
    return this;
  }

  /**
   * Get formatStringArgs
   * @return formatStringArgs
  **/
  public List<String> getFormatStringArgs() {
    return formatStringArgs;
  }

  public void setFormatStringArgs(List<String> formatStringArgs) {
    this.formatStringArgs = formatStringArgs;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FormattedString formattedString = (FormattedString) o;
    // List equality is positional, so [a, b] and [b, a] make different messages, and a null list
    // differs from an empty one.
    return Objects.equals(this.defaultFormatString, formattedString.defaultFormatString) &&
        Objects.equals(this.formatStringArgs, formattedString.formatStringArgs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(defaultFormatString, formatStringArgs);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class FormattedString {\n");
    sb.append("    defaultFormatString: ").append(toIndentedString(defaultFormatString)).append("\n");
    sb.append("    formatStringArgs: ").append(toIndentedString(formatStringArgs)).append("\n");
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

/*
 * Holds a zone record that Gson maps to and from JSON. It adds a comment, two duration strings,
 * sort and reference numbers and an enabled flag to the state inherited from Enumerator. Each
 * property has a fluent method that assigns and returns this for chaining, plus a plain getter and
 * setter over the same field, so both styles write the same state. equals, hashCode and toString
 * each fold in the parent's result, so two zones match only when their own fields and the
 * inherited part both match.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A zone for in/out entries
 */
public class Geozone extends Enumerator {
  /**
   * Every field starts null, so a JSON key that is absent on read leaves the property null rather
   * than an empty string or zero.
   */
  @SerializedName("comment")
  private String comment = null;

  /**
   * Durations are kept as raw strings; nothing here parses them or checks that durationMin is not
   * above durationMax.
   */
  @SerializedName("durationMin")
  private String durationMin = null;

  @SerializedName("durationMax")
  private String durationMax = null;

  @SerializedName("sortNr")
  private Integer sortNr = null;

  @SerializedName("refNr")
  private Integer refNr = null;

  @SerializedName("enabled")
  private Boolean enabled = null;

  public Geozone comment(String comment) {
    this.comment = comment;
    return this;
  }

  /**
   * Get comment
   * @return comment
  **/
  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public Geozone durationMin(String durationMin) {
    this.durationMin = durationMin;
    return this;
  }

  /**
   * Get durationMin
   * @return durationMin
  **/
  public String getDurationMin() {
    return durationMin;
  }

  public void setDurationMin(String durationMin) {
    this.durationMin = durationMin;
  }

  public Geozone durationMax(String durationMax) {
    this.durationMax = durationMax;
    return this;
  }

  /**
   * Get durationMax
   * @return durationMax
  **/
  public String getDurationMax() {
    return durationMax;
  }

  public void setDurationMax(String durationMax) {
    this.durationMax = durationMax;
  }

  public Geozone sortNr(Integer sortNr) {
    this.sortNr = sortNr;
    return this;
  }

  /**
   * Get sortNr
   * @return sortNr
  **/
  public Integer getSortNr() {
    return sortNr;
  }

  public void setSortNr(Integer sortNr) {
    this.sortNr = sortNr;
  }

  public Geozone refNr(Integer refNr) {
    this.refNr = refNr;
    return this;
  }

  /**
   * Get refNr
   * @return refNr
  **/
  public Integer getRefNr() {
    return refNr;
  }

  public void setRefNr(Integer refNr) {
    this.refNr = refNr;
  }

  /**
   * The flag is a boxed Boolean, so isEnabled returns null when it was never set; unboxing that
   * result in a plain if would throw NullPointerException.
   */
  public Geozone enabled(Boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  /**
   * Get enabled
   * @return enabled
  **/
  public Boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing with getClass means an instance of any subclass never equals a plain Geozone, even
    // when all fields are equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Geozone geozone = (Geozone) o;
    return Objects.equals(this.comment, geozone.comment) &&
        Objects.equals(this.durationMin, geozone.durationMin) &&
        Objects.equals(this.durationMax, geozone.durationMax) &&
        Objects.equals(this.sortNr, geozone.sortNr) &&
        Objects.equals(this.refNr, geozone.refNr) &&
        Objects.equals(this.enabled, geozone.enabled) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, plus super.hashCode, so objects that
    // compare equal also hash alike.
    return Objects.hash(comment, durationMin, durationMax, sortNr, refNr, enabled, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Geozone {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    comment: ").append(toIndentedString(comment)).append("\n");
    sb.append("    durationMin: ").append(toIndentedString(durationMin)).append("\n");
    sb.append("    durationMax: ").append(toIndentedString(durationMax)).append("\n");
    sb.append("    sortNr: ").append(toIndentedString(sortNr)).append("\n");
    sb.append("    refNr: ").append(toIndentedString(refNr)).append("\n");
    sb.append("    enabled: ").append(toIndentedString(enabled)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Shifts every line after the first right by four spaces so a nested object's multi-line output
   * stays inside this block; for example "class A {\n    x: 1\n}" becomes "class A {\n        x:
   * 1\n    }", and a null value prints as "null".
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

/*
 * Holds one time-stamp record as Gson maps it to and from JSON: each field is bound to the JSON
 * key in its SerializedName annotation, and a key left unset stays null. Each property has a
 * fluent method that sets it and returns the same object, beside a plain getter and setter.
 * Equality, hash code and the text form all walk the same six fields in the same order.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A point in time of an in/out entry with where and how it was taken
 */
public class TimeStamp {
  /**
   * Kept as the raw JSON string; nothing in this class parses it or checks its format, so a
   * malformed value only shows up where a caller reads it.
   */
  @SerializedName("dateTime")
  private String dateTime = null;

  @SerializedName("timeZone")
  private String timeZone = null;

  @SerializedName("location")
  private Location location = null;

  @SerializedName("description")
  private String description = null;

  @SerializedName("zoneId")
  private String zoneId = null;

  @SerializedName("triggerType")
  private TriggerType triggerType = null;

  /**
   * Sets dateTime and returns this same instance, so a caller can write new
   * TimeStamp().dateTime(a).timeZone(b) in one expression; the other fluent methods below follow
   * the same pattern.
   */
  public TimeStamp dateTime(String dateTime) {
    this.dateTime = dateTime;
    return this;
  }

  /**
   * Get dateTime
   * @return dateTime
  **/
  public String getDateTime() {
    return dateTime;
  }

  public void setDateTime(String dateTime) {
    this.dateTime = dateTime;
  }

  public TimeStamp timeZone(String timeZone) {
    this.timeZone = timeZone;
    return this;
  }

  /**
   * Get timeZone
   * @return timeZone
  **/
  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public TimeStamp location(Location location) {
    this.location = location;
    return this;
  }

  /**
   * Get location
   * @return location
  **/
  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public TimeStamp description(String description) {
    this.description = description;
    return this;
  }

  /**
   * Get description
   * @return description
  **/
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public TimeStamp zoneId(String zoneId) {
    this.zoneId = zoneId;
    return this;
  }

  /**
   * Get zoneId
   * @return zoneId
  **/
  public String getZoneId() {
    return zoneId;
  }

  public void setZoneId(String zoneId) {
    this.zoneId = zoneId;
  }

  public TimeStamp triggerType(TriggerType triggerType) {
    this.triggerType = triggerType;
    return this;
  }

  /**
   * Get triggerType
   * @return triggerType
  **/
  public TriggerType getTriggerType() {
    return triggerType;
  }

  public void setTriggerType(TriggerType triggerType) {
    this.triggerType = triggerType;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means a subclass instance is never equal
    // to a plain TimeStamp, even with equal fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TimeStamp timeStamp = (TimeStamp) o;
    // Objects.equals treats two nulls as equal, so two new objects with no fields set compare
    // equal.
    return Objects.equals(this.dateTime, timeStamp.dateTime) &&
        Objects.equals(this.timeZone, timeStamp.timeZone) &&
        Objects.equals(this.location, timeStamp.location) &&
        Objects.equals(this.description, timeStamp.description) &&
        Objects.equals(this.zoneId, timeStamp.zoneId) &&
        Objects.equals(this.triggerType, timeStamp.triggerType);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, which keeps equal objects at equal hash
    // codes as hash-based collections require.
    return Objects.hash(dateTime, timeZone, location, description, zoneId, triggerType);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TimeStamp {\n");
    sb.append("    dateTime: ").append(toIndentedString(dateTime)).append("\n");
    sb.append("    timeZone: ").append(toIndentedString(timeZone)).append("\n");
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    zoneId: ").append(toIndentedString(zoneId)).append("\n");
    sb.append("    triggerType: ").append(toIndentedString(triggerType)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Turns a field into text for toString: null becomes the word null, and each line break in a
   * nested value's text gets four spaces after it, so "a\nb" comes out as "a\n    b" and lines up
   * under its field label.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

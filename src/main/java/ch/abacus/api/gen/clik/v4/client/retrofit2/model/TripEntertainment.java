/*
 * Holds a trip entertainment record as two free-text fields, occasion and attendees, bound by Gson
 * to JSON keys of the same names. Both start null, can be set fluently or through setters, and
 * together decide equality, hashing and the text form.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Who was entertained during a trip, and why
 */
public class TripEntertainment {
  @SerializedName("occasion")
  private String occasion = null;

  /**
   * attendees is one string, not a list; any splitting into separate names is left to the caller.
   */
  @SerializedName("attendees")
  private String attendees = null;

  public TripEntertainment occasion(String occasion) {
    this.occasion = occasion;
    return this;
  }

  /**
   * Get occasion
   * @return occasion
  **/
  public String getOccasion() {
    return occasion;
  }

  public void setOccasion(String occasion) {
    this.occasion = occasion;
  }

  public TripEntertainment attendees(String attendees) {
    this.attendees = attendees;
    return this;
  }

  /**
   * Get attendees
   * @return attendees
  **/
  public String getAttendees() {
    return attendees;
  }

  public void setAttendees(String attendees) {
    this.attendees = attendees;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // getClass() rather than instanceof, so instances of a subclass never equal a
      // TripEntertainment.
      return false;
    }
    TripEntertainment tripEntertainment = (TripEntertainment) o;
    return Objects.equals(this.occasion, tripEntertainment.occasion) &&
        Objects.equals(this.attendees, tripEntertainment.attendees);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields equals compares, so equal records land in the same hash bucket.
    return Objects.hash(occasion, attendees);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TripEntertainment {\n");
    sb.append("    occasion: ").append(toIndentedString(occasion)).append("\n");
    sb.append("    attendees: ").append(toIndentedString(attendees)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Null prints as null and nested line breaks get four spaces of indent.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

/*
 * Models one trip record for Gson, adding its own fields to those it inherits from
 * EntryCollection. Fields are set fluently or through setters, and trip days can be added one by
 * one, the list being created on first add. Equality, hashing and the text form cover this class's
 * own fields and then combine them with the parent's result.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A business trip with its days
 */
public class Trip extends EntryCollection {
  @SerializedName("comment")
  private String comment = null;

  @SerializedName("location")
  private Location location = null;

  /**
   * start and end are plain strings; the class never parses them or checks that end comes after
   * start.
   */
  @SerializedName("start")
  private String start = null;

  @SerializedName("end")
  private String end = null;

  @SerializedName("allowanceId")
  private String allowanceId = null;

  @SerializedName("project")
  private String project = null;

  @SerializedName("workPackage")
  private String workPackage = null;

  @SerializedName("tripDays")
  private List<TripDay> tripDays = null;

  public Trip comment(String comment) {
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

  public Trip location(Location location) {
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

  public Trip start(String start) {
    this.start = start;
    return this;
  }

  /**
   * Get start
   * @return start
  **/
  public String getStart() {
    return start;
  }

  public void setStart(String start) {
    this.start = start;
  }

  public Trip end(String end) {
    this.end = end;
    return this;
  }

  /**
   * Get end
   * @return end
  **/
  public String getEnd() {
    return end;
  }

  public void setEnd(String end) {
    this.end = end;
  }

  public Trip allowanceId(String allowanceId) {
    this.allowanceId = allowanceId;
    return this;
  }

  /**
   * Get allowanceId
   * @return allowanceId
  **/
  public String getAllowanceId() {
    return allowanceId;
  }

  public void setAllowanceId(String allowanceId) {
    this.allowanceId = allowanceId;
  }

  public Trip project(String project) {
    this.project = project;
    return this;
  }

  /**
   * Get project
   * @return project
  **/
  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }

  public Trip workPackage(String workPackage) {
    this.workPackage = workPackage;
    return this;
  }

  /**
   * Get workPackage
   * @return workPackage
  **/
  public String getWorkPackage() {
    return workPackage;
  }

  public void setWorkPackage(String workPackage) {
    this.workPackage = workPackage;
  }

  /**
   * Stores the caller's list itself rather than a copy, so later changes made through either
   * reference show up in both.
   */
  public Trip tripDays(List<TripDay> tripDays) {
    this.tripDays = tripDays;
    return this;
  }

  /**
   * Creates an ArrayList the first time it is needed, so adding works whether or not a list was
   * ever set; if a list was set, the item goes into that same list.
   */
  public Trip addTripDaysItem(TripDay tripDaysItem) {
    if (this.tripDays == null) {
      this.tripDays = new ArrayList<>();
    }
    this.tripDays.add(tripDaysItem);
    return this;
  }

  /**
   * Get tripDays
   * @return tripDays
  **/
  public List<TripDay> getTripDays() {
    return tripDays;
  }

  public void setTripDays(List<TripDay> tripDays) {
    this.tripDays = tripDays;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass() comparison keeps a subclass instance from ever equaling a Trip.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Trip trip = (Trip) o;
    // Own fields are compared first and super.equals runs only if they all match, through the
    // short-circuit of &&; tripDays lists are equal only when they hold equal days in the same
    // order.
    return Objects.equals(this.comment, trip.comment) &&
        Objects.equals(this.location, trip.location) &&
        Objects.equals(this.start, trip.start) &&
        Objects.equals(this.end, trip.end) &&
        Objects.equals(this.allowanceId, trip.allowanceId) &&
        Objects.equals(this.project, trip.project) &&
        Objects.equals(this.workPackage, trip.workPackage) &&
        Objects.equals(this.tripDays, trip.tripDays) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // super.hashCode() is folded in as one more value, matching equals, which also consults the
    // parent.
    return Objects.hash(comment, location, start, end, allowanceId, project, workPackage, tripDays, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Trip {\n");
    // The parent's text is nested first as one indented block, before this class's own fields.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    comment: ").append(toIndentedString(comment)).append("\n");
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    sb.append("    start: ").append(toIndentedString(start)).append("\n");
    sb.append("    end: ").append(toIndentedString(end)).append("\n");
    sb.append("    allowanceId: ").append(toIndentedString(allowanceId)).append("\n");
    sb.append("    project: ").append(toIndentedString(project)).append("\n");
    sb.append("    workPackage: ").append(toIndentedString(workPackage)).append("\n");
    sb.append("    tripDays: ").append(toIndentedString(tripDays)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Null prints as null, and every line break in a nested value's text is followed by four spaces
   * so multi-line values such as the trip days stay indented under their label.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

/*
 * Carries one reported activity entry on top of the Entry fields. It holds the date, start and end
 * as strings, a BigDecimal quantity with its unit, the project, work package and activity type as
 * string references, a location, three comment texts and a list of attachments. Each field has a
 * chaining method that returns this and a setter. The inherited id, type, status and date builders
 * are overridden only to narrow their return type, so a chain can go on to the fields here.
 * equals, hashCode and toString cover all thirteen local fields plus the Entry result.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Report time or quantities spent on a project, work package and service
 */
public class Activity extends Entry {
  /**
   * Date, start and end are held as raw strings. Nothing here parses them or checks that end comes
   * after start.
   */
  @SerializedName("date")
  private String date = null;

  @SerializedName("start")
  private String start = null;

  @SerializedName("end")
  private String end = null;

  /**
   * BigDecimal keeps the exact decimal from JSON. Its equals is scale-sensitive, so quantities of
   * 1.0 and 1.00 make two activities unequal.
   */
  @SerializedName("quantity")
  private BigDecimal quantity = null;

  @SerializedName("unit")
  private Unit unit = null;

  /**
   * The project, work package and activity type are kept as string references, not as nested
   * objects.
   */
  @SerializedName("project")
  private String project = null;

  @SerializedName("workPackage")
  private String workPackage = null;

  @SerializedName("activityType")
  private String activityType = null;

  @SerializedName("location")
  private Location location = null;

  @SerializedName("comment")
  private String comment = null;

  @SerializedName("internalComment")
  private String internalComment = null;

  @SerializedName("externalComment")
  private String externalComment = null;

  /**
   * Null until it is set or filled from JSON. Because addAttachmentsItem creates the list only on
   * first use, getAttachments can return null when nothing was added.
   */
  @SerializedName("attachments")
  private List<Attachment> attachments = null;

  public Activity date(String date) {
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

  public Activity start(String start) {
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

  public Activity end(String end) {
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

  public Activity quantity(BigDecimal quantity) {
    this.quantity = quantity;
    return this;
  }

  /**
   * Get quantity
   * @return quantity
  **/
  public BigDecimal getQuantity() {
    return quantity;
  }

  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  public Activity unit(Unit unit) {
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

  public Activity project(String project) {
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

  public Activity workPackage(String workPackage) {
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

  public Activity activityType(String activityType) {
    this.activityType = activityType;
    return this;
  }

  /**
   * Get activityType
   * @return activityType
  **/
  public String getActivityType() {
    return activityType;
  }

  public void setActivityType(String activityType) {
    this.activityType = activityType;
  }

  public Activity location(Location location) {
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

  public Activity comment(String comment) {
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

  public Activity internalComment(String internalComment) {
    this.internalComment = internalComment;
    return this;
  }

  /**
   * Get internalComment
   * @return internalComment
  **/
  public String getInternalComment() {
    return internalComment;
  }

  public void setInternalComment(String internalComment) {
    this.internalComment = internalComment;
  }

  public Activity externalComment(String externalComment) {
    this.externalComment = externalComment;
    return this;
  }

  /**
   * Get externalComment
   * @return externalComment
  **/
  public String getExternalComment() {
    return externalComment;
  }

  public void setExternalComment(String externalComment) {
    this.externalComment = externalComment;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through this object.
   */
  public Activity attachments(List<Attachment> attachments) {
    this.attachments = attachments;
    return this;
  }

  /**
   * Creates an ArrayList on first use, so adding to a fresh Activity works. If a list was set
   * earlier through attachments or setAttachments, the item goes into that same list, which must
   * therefore support add.
   */
  public Activity addAttachmentsItem(Attachment attachmentsItem) {
    if (this.attachments == null) {
      this.attachments = new ArrayList<>();
    }
    this.attachments.add(attachmentsItem);
    return this;
  }

  /**
   * Get attachments
   * @return attachments
  **/
  public List<Attachment> getAttachments() {
    return attachments;
  }

  public void setAttachments(List<Attachment> attachments) {
    this.attachments = attachments;
  }

  /**
   * Entry stores the value. Returning this typed as Activity lets a chain such as new
   * Activity().id(x).date(d) go on to methods declared only here.
   */
  @Override
  public Activity id(String id) {
    super.id(id);
    return this;
  }

  @Override
  public Activity type(EntryType type) {
    super.type(type);
    return this;
  }

  @Override
  public Activity status(EntryStatus status) {
    super.status(status);
    return this;
  }

  @Override
  public Activity creationDate(String creationDate) {
    super.creationDate(creationDate);
    return this;
  }

  @Override
  public Activity modificationDate(String modificationDate) {
    super.modificationDate(modificationDate);
    return this;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Activity activity = (Activity) o;
    // Attachments compare element by element in order through List.equals, so the same attachments
    // in a different order make two activities unequal.
    return Objects.equals(this.date, activity.date) &&
        Objects.equals(this.start, activity.start) &&
        Objects.equals(this.end, activity.end) &&
        Objects.equals(this.quantity, activity.quantity) &&
        Objects.equals(this.unit, activity.unit) &&
        Objects.equals(this.project, activity.project) &&
        Objects.equals(this.workPackage, activity.workPackage) &&
        Objects.equals(this.activityType, activity.activityType) &&
        Objects.equals(this.location, activity.location) &&
        Objects.equals(this.comment, activity.comment) &&
        Objects.equals(this.internalComment, activity.internalComment) &&
        Objects.equals(this.externalComment, activity.externalComment) &&
        Objects.equals(this.attachments, activity.attachments) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same thirteen fields plus the Entry hash, matching exactly what equals compares.
    return Objects.hash(date, start, end, quantity, unit, project, workPackage, activityType, location, comment, internalComment, externalComment, attachments, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Activity {\n");
    // The Entry part is printed first, with its inner lines pushed one level deeper by
    // toIndentedString.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    start: ").append(toIndentedString(start)).append("\n");
    sb.append("    end: ").append(toIndentedString(end)).append("\n");
    sb.append("    quantity: ").append(toIndentedString(quantity)).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    project: ").append(toIndentedString(project)).append("\n");
    sb.append("    workPackage: ").append(toIndentedString(workPackage)).append("\n");
    sb.append("    activityType: ").append(toIndentedString(activityType)).append("\n");
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    sb.append("    comment: ").append(toIndentedString(comment)).append("\n");
    sb.append("    internalComment: ").append(toIndentedString(internalComment)).append("\n");
    sb.append("    externalComment: ").append(toIndentedString(externalComment)).append("\n");
    // Prints the list's own toString, with each attachment's line breaks indented by
    // toIndentedString.
    sb.append("    attachments: ").append(toIndentedString(attachments)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Example: an attachment that prints as "class Attachment {\n    id: a\n    uri: null\n}" gains
   * four spaces after each line break. Its field lines then sit at eight spaces and its closing
   * brace at four, one level under the attachments label.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

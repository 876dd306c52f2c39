/*
 * Holds one absence record as a Gson-mapped data object that extends Entry with dates, times,
 * half-day flags, a percentage, a status, an approver, a comment and attachments. Each property
 * has a fluent method that sets it and returns this, plus a getter and a setter, so a caller can
 * build an instance in one chained expression. Gson fills and reads the same private fields by
 * their @SerializedName keys. The nested AbsenceStatusEnum has its own Gson adapter, so the status
 * travels as a lowercase string and not as the constant name. equals, hashCode and toString fold
 * in the inherited Entry state through super calls.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An absence such as a holiday or sickness
 */
public class Absence extends Entry {
  /**
   * Gets or Sets absenceStatus
   */
  @JsonAdapter(AbsenceStatusEnum.Adapter.class)
  public enum AbsenceStatusEnum {
    /**
     * Each constant is paired with its exact wire string; fromValue and the adapter match on that
     * string, so changing it changes what JSON is read and written.
     */
    NEW("new"),

    SUBMITTED("submitted"),

    APPROVED("approved"),

    DECLINED("declined"),

    BOOKED("booked"),

    REPLACED("replaced");

    /**
     * The JSON text for this constant, set once by the constructor.
     */
    private String value;

    AbsenceStatusEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Returns the wire string rather than the constant name, so APPROVED prints as approved.
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Scans every constant and compares its stored string with text, case-sensitively: "booked"
     * gives BOOKED, while "Booked", an unknown word or null fall through and return null instead
     * of throwing.
     */
    public static AbsenceStatusEnum fromValue(String text) {
      for (AbsenceStatusEnum b : AbsenceStatusEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<AbsenceStatusEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final AbsenceStatusEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public AbsenceStatusEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the token as a string and maps it with fromValue, so an unrecognised status
        // becomes a null field instead of failing the whole parse.
        String value = jsonReader.nextString();
        return AbsenceStatusEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * These keys must match the JSON property names exactly; Gson reads and writes the private
   * fields directly, not through the setters.
   */
  @SerializedName("startDate")
  private String startDate = null;

  @SerializedName("endDate")
  private String endDate = null;

  @SerializedName("startTime")
  private String startTime = null;

  @SerializedName("endTime")
  private String endTime = null;

  @SerializedName("absenceType")
  private String absenceType = null;

  @SerializedName("absenceStatus")
  private AbsenceStatusEnum absenceStatus = null;

  @SerializedName("startHalfDay")
  private Boolean startHalfDay = null;

  @SerializedName("endHalfDay")
  private Boolean endHalfDay = null;

  @SerializedName("percentage")
  private BigDecimal percentage = null;

  @SerializedName("approver")
  private String approver = null;

  @SerializedName("canDelete")
  private Boolean canDelete = null;

  @SerializedName("description")
  private String description = null;

  /**
   * Nested object serialized under the key commentDto; its own equals and toString take part in
   * this class's equals and toString.
   */
  @SerializedName("commentDto")
  private AbsenceComment commentDto = null;

  /**
   * Stays null until it is set or until addAttachmentsItem creates it, so callers of
   * getAttachments must allow for null as well as an empty list.
   */
  @SerializedName("attachments")
  private List<Attachment> attachments = null;

  public Absence startDate(String startDate) {
    this.startDate = startDate;
    return this;
  }

  /**
   * Get startDate
   * @return startDate
  **/
  public String getStartDate() {
    return startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public Absence endDate(String endDate) {
    this.endDate = endDate;
    return this;
  }

  /**
   * Get endDate
   * @return endDate
  **/
  public String getEndDate() {
    return endDate;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public Absence startTime(String startTime) {
    this.startTime = startTime;
    return this;
  }

  /**
   * Get startTime
   * @return startTime
  **/
  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public Absence endTime(String endTime) {
    this.endTime = endTime;
    return this;
  }

  /**
   * Get endTime
   * @return endTime
  **/
  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public Absence absenceType(String absenceType) {
    this.absenceType = absenceType;
    return this;
  }

  /**
   * Get absenceType
   * @return absenceType
  **/
  public String getAbsenceType() {
    return absenceType;
  }

  public void setAbsenceType(String absenceType) {
    this.absenceType = absenceType;
  }

  public Absence absenceStatus(AbsenceStatusEnum absenceStatus) {
    this.absenceStatus = absenceStatus;
    return this;
  }

  /**
   * Get absenceStatus
   * @return absenceStatus
  **/
  public AbsenceStatusEnum getAbsenceStatus() {
    return absenceStatus;
  }

  public void setAbsenceStatus(AbsenceStatusEnum absenceStatus) {
    this.absenceStatus = absenceStatus;
  }

  public Absence startHalfDay(Boolean startHalfDay) {
    this.startHalfDay = startHalfDay;
    return this;
  }

  /**
   * Get startHalfDay
   * @return startHalfDay
  **/
  public Boolean isStartHalfDay() {
    return startHalfDay;
  }

  public void setStartHalfDay(Boolean startHalfDay) {
    this.startHalfDay = startHalfDay;
  }

  public Absence endHalfDay(Boolean endHalfDay) {
    this.endHalfDay = endHalfDay;
    return this;
  }

  /**
   * Get endHalfDay
   * @return endHalfDay
  **/
  public Boolean isEndHalfDay() {
    return endHalfDay;
  }

  public void setEndHalfDay(Boolean endHalfDay) {
    this.endHalfDay = endHalfDay;
  }

  public Absence percentage(BigDecimal percentage) {
    this.percentage = percentage;
    return this;
  }

  /**
   * Get percentage
   * @return percentage
  **/
  public BigDecimal getPercentage() {
    return percentage;
  }

  public void setPercentage(BigDecimal percentage) {
    this.percentage = percentage;
  }

  public Absence approver(String approver) {
    this.approver = approver;
    return this;
  }

  /**
   * Get approver
   * @return approver
  **/
  public String getApprover() {
    return approver;
  }

  public void setApprover(String approver) {
    this.approver = approver;
  }

  public Absence canDelete(Boolean canDelete) {
    this.canDelete = canDelete;
    return this;
  }

  /**
   * Get canDelete
   * @return canDelete
  **/
  public Boolean isCanDelete() {
    return canDelete;
  }

  public void setCanDelete(Boolean canDelete) {
    this.canDelete = canDelete;
  }

  public Absence description(String description) {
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

  public Absence commentDto(AbsenceComment commentDto) {
    this.commentDto = commentDto;
    return this;
  }

  /**
   * Get commentDto
   * @return commentDto
  **/
  public AbsenceComment getCommentDto() {
    return commentDto;
  }

  public void setCommentDto(AbsenceComment commentDto) {
    this.commentDto = commentDto;
  }

  /**
   * Stores the given list by reference, so later calls to addAttachmentsItem append to that same
   * list object.
   */
  public Absence attachments(List<Attachment> attachments) {
    this.attachments = attachments;
    return this;
  }

  /**
   * Creates an ArrayList on first use so items can be added without setting a list first; a list
   * passed in earlier is appended to in place.
   */
  public Absence addAttachmentsItem(Attachment attachmentsItem) {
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
   * Overridden so the inherited fluent setters return Absence, which keeps a chain such as new
   * Absence().id(x).startDate(y) typed to this class; the value itself is stored by Entry.
   */
  @Override
  public Absence id(String id) {
    super.id(id);
    return this;
  }

  @Override
  public Absence type(EntryType type) {
    super.type(type);
    return this;
  }

  @Override
  public Absence status(EntryStatus status) {
    super.status(status);
    return this;
  }

  @Override
  public Absence creationDate(String creationDate) {
    super.creationDate(creationDate);
    return this;
  }

  @Override
  public Absence modificationDate(String modificationDate) {
    super.modificationDate(modificationDate);
    return this;
  }


  /**
   * Compares with getClass rather than instanceof, so an Absence never equals a subclass instance
   * or a plain Entry. Every field goes through Objects.equals, which treats two nulls as equal,
   * and Entry's fields are checked last through super.equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Absence absence = (Absence) o;
    // The attachments lists compare element by element in order, so the same attachments in a
    // different order make two absences unequal.
    return Objects.equals(this.startDate, absence.startDate) &&
        Objects.equals(this.endDate, absence.endDate) &&
        Objects.equals(this.startTime, absence.startTime) &&
        Objects.equals(this.endTime, absence.endTime) &&
        Objects.equals(this.absenceType, absence.absenceType) &&
        Objects.equals(this.absenceStatus, absence.absenceStatus) &&
        Objects.equals(this.startHalfDay, absence.startHalfDay) &&
        Objects.equals(this.endHalfDay, absence.endHalfDay) &&
        Objects.equals(this.percentage, absence.percentage) &&
        Objects.equals(this.approver, absence.approver) &&
        Objects.equals(this.canDelete, absence.canDelete) &&
        Objects.equals(this.description, absence.description) &&
        Objects.equals(this.commentDto, absence.commentDto) &&
        Objects.equals(this.attachments, absence.attachments) &&
        super.equals(o);
  }

  /**
   * Hashes the same fields that equals compares, plus super.hashCode, so equal instances always
   * hash alike; keep both in step when adding a property.
   */
  @Override
  public int hashCode() {
    return Objects.hash(startDate, endDate, startTime, endTime, absenceType, absenceStatus, startHalfDay, endHalfDay, percentage, approver, canDelete, description, commentDto, attachments, super.hashCode());
  }

  /**
   * Builds a multi-line dump with one property per line, with the Entry part first as an indented
   * block.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Absence {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    startDate: ").append(toIndentedString(startDate)).append("\n");
    sb.append("    endDate: ").append(toIndentedString(endDate)).append("\n");
    sb.append("    startTime: ").append(toIndentedString(startTime)).append("\n");
    sb.append("    endTime: ").append(toIndentedString(endTime)).append("\n");
    sb.append("    absenceType: ").append(toIndentedString(absenceType)).append("\n");
    sb.append("    absenceStatus: ").append(toIndentedString(absenceStatus)).append("\n");
    sb.append("    startHalfDay: ").append(toIndentedString(startHalfDay)).append("\n");
    sb.append("    endHalfDay: ").append(toIndentedString(endHalfDay)).append("\n");
    sb.append("    percentage: ").append(toIndentedString(percentage)).append("\n");
    sb.append("    approver: ").append(toIndentedString(approver)).append("\n");
    sb.append("    canDelete: ").append(toIndentedString(canDelete)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    commentDto: ").append(toIndentedString(commentDto)).append("\n");
    sb.append("    attachments: ").append(toIndentedString(attachments)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Adds four spaces after every line break so a nested value's text lines up under its parent;
   * for example "class AbsenceComment {\n    comment: x" becomes "class AbsenceComment {\n
   * comment: x". A null value prints as the word null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

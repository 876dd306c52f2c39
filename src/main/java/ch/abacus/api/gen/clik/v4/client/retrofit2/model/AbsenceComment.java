/*
 * Holds one comment on an absence together with its time and the person's name, all as plain
 * strings that Gson reads from and writes to the JSON keys in the @SerializedName annotations.
 * Each field can be set through a chaining method that returns this or through a plain setter, and
 * both write the same field. equals, hashCode and toString all read the same three fields, so two
 * instances with equal strings compare equal and hash alike.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A comment on an absence with its author and time
 */
public class AbsenceComment {
  /**
   * Stays null until it is set or read from the JSON key comment.
   */
  @SerializedName("comment")
  private String comment = null;

  /**
   * Kept as a raw string and never parsed here, so its format is whatever the JSON carries.
   */
  @SerializedName("time")
  private String time = null;

  @SerializedName("personName")
  private String personName = null;

  /**
   * Returns this so calls can chain, e.g. new AbsenceComment().comment(c).time(t).personName(p)
   * fills all three fields in one expression.
   */
  public AbsenceComment comment(String comment) {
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

  public AbsenceComment time(String time) {
    this.time = time;
    return this;
  }

  /**
   * Get time
   * @return time
  **/
  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public AbsenceComment personName(String personName) {
    this.personName = personName;
    return this;
  }

  /**
   * Get personName
   * @return personName
  **/
  public String getPersonName() {
    return personName;
  }

  public void setPersonName(String personName) {
    this.personName = personName;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AbsenceComment absenceComment = (AbsenceComment) o;
    // Objects.equals counts two null fields as equal, so two freshly created instances compare
    // equal.
    return Objects.equals(this.comment, absenceComment.comment) &&
        Objects.equals(this.time, absenceComment.time) &&
        Objects.equals(this.personName, absenceComment.personName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(comment, time, personName);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AbsenceComment {\n");
    sb.append("    comment: ").append(toIndentedString(comment)).append("\n");
    sb.append("    time: ").append(toIndentedString(time)).append("\n");
    sb.append("    personName: ").append(toIndentedString(personName)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents every line after the first by four spaces so that multi-line values stay aligned under
   * their field label. A null value prints as the text null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

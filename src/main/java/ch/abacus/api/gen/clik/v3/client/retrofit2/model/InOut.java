/*
 * Models an in/out entry with start and end timestamps, a comment and a deleted flag on top of the
 * fields inherited from Entry. The five Entry fluent methods are overridden only to narrow their
 * return type to InOut, so a chain like new InOut().id("a").start(t) still compiles after an
 * inherited call. Equality, hashing and text output combine these four fields with the parent's
 * results.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Entering and leaving a place of work
 */
public class InOut extends Entry {
  /**
   * start and end are set independently; nothing here requires end to be present or to come after
   * start.
   */
  @SerializedName("start")
  private TimeStamp start = null;

  @SerializedName("end")
  private TimeStamp end = null;

  @SerializedName("comment")
  private String comment = null;

  /**
   * deleted is a nullable Boolean, so isDeleted returns null when the JSON omitted it;
   * Boolean.TRUE.equals(isDeleted()) tests it without the risk of unboxing null.
   */
  @SerializedName("deleted")
  private Boolean deleted = null;

  public InOut start(TimeStamp start) {
    this.start = start;
    return this;
  }

  /**
   * Get start
   * @return start
  **/
  public TimeStamp getStart() {
    return start;
  }

  public void setStart(TimeStamp start) {
    this.start = start;
  }

  public InOut end(TimeStamp end) {
    this.end = end;
    return this;
  }

  /**
   * Get end
   * @return end
  **/
  public TimeStamp getEnd() {
    return end;
  }

  public void setEnd(TimeStamp end) {
    this.end = end;
  }

  public InOut comment(String comment) {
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

  public InOut deleted(Boolean deleted) {
    this.deleted = deleted;
    return this;
  }

  /**
   * Get deleted
   * @return deleted
  **/
  public Boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(Boolean deleted) {
    this.deleted = deleted;
  }

  /**
   * Lets Entry store the value, then returns this typed as InOut; without these overrides a chain
   * would fall back to the Entry type after the first inherited call.
   */
  @Override
  public InOut id(String id) {
    super.id(id);
    return this;
  }

  @Override
  public InOut type(EntryType type) {
    super.type(type);
    return this;
  }

  @Override
  public InOut status(EntryStatus status) {
    super.status(status);
    return this;
  }

  @Override
  public InOut creationDate(String creationDate) {
    super.creationDate(creationDate);
    return this;
  }

  @Override
  public InOut modificationDate(String modificationDate) {
    super.modificationDate(modificationDate);
    return this;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass check keeps an InOut from equalling an Entry, or another subclass, that has the
    // same inherited values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InOut inOut = (InOut) o;
    return Objects.equals(this.start, inOut.start) &&
        Objects.equals(this.end, inOut.end) &&
        Objects.equals(this.comment, inOut.comment) &&
        Objects.equals(this.deleted, inOut.deleted) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(start, end, comment, deleted, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class InOut {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    start: ").append(toIndentedString(start)).append("\n");
    sb.append("    end: ").append(toIndentedString(end)).append("\n");
    sb.append("    comment: ").append(toIndentedString(comment)).append("\n");
    sb.append("    deleted: ").append(toIndentedString(deleted)).append("\n");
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

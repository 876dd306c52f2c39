/*
 * Holds one violated constraint as a Gson-mapped object whose JSON keys come from the
 * SerializedName annotations, and can hold further ConstraintViolation objects to form a tree.
 * Fields start null and are filled either by Gson or by the chained setters, which return this so
 * calls can be strung together. equals, hashCode and toString each walk the whole tree, since they
 * reach the nested list and every element in it.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A violated constraint, with the property it concerns and nested violations
 */
public class ConstraintViolation {
  @SerializedName("id")
  private String id = null;

  @SerializedName("message")
  private FormattedString message = null;

  @SerializedName("property")
  private String property = null;

  @SerializedName("uri")
  private String uri = null;

  /**
   * Child violations; null until set or until the first addViolationsItem call, so readers must
   * handle null as well as an empty list.
   */
  @SerializedName("violations")
  private List<ConstraintViolation> violations = null;

  public ConstraintViolation id(String id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public ConstraintViolation message(FormattedString message) {
    this.message = message;
    return this;
  }

  /**
   * Get message
   * @return message
  **/
  public FormattedString getMessage() {
    return message;
  }

  public void setMessage(FormattedString message) {
    this.message = message;
  }

  public ConstraintViolation property(String property) {
    this.property = property;
    return this;
  }

  /**
   * Get property
   * @return property
  **/
  public String getProperty() {
    return property;
  }

  public void setProperty(String property) {
    this.property = property;
  }

  public ConstraintViolation uri(String uri) {
    this.uri = uri;
    return this;
  }

  /**
   * Get uri
   * @return uri
  **/
  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  /**
   * Stores the given list itself rather than a copy, so later changes to the caller's list show up
   * here and addViolationsItem appends into that same list.
   */
  public ConstraintViolation violations(List<ConstraintViolation> violations) {
    this.violations = violations;
    return this;
  }

  /**
   * Creates an ArrayList only when none exists, then appends; duplicates are kept, so adding the
   * same child twice yields two entries.
   */
  public ConstraintViolation addViolationsItem(ConstraintViolation violationsItem) {
    if (this.violations == null) {
      this.violations = new ArrayList<>();
    }
    this.violations.add(violationsItem);
    return this;
  }

  /**
   * Get violations
   * @return violations
  **/
  public List<ConstraintViolation> getViolations() {
    return violations;
  }

  public void setViolations(List<ConstraintViolation> violations) {
    this.violations = violations;
  }


  /**
   * Nested lists compare element by element in order, so [a, b] and [b, a] are unequal; the
   * getClass check keeps a subclass instance from ever equalling a plain ConstraintViolation.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConstraintViolation constraintViolation = (ConstraintViolation) o;
    return Objects.equals(this.id, constraintViolation.id) &&
        Objects.equals(this.message, constraintViolation.message) &&
        Objects.equals(this.property, constraintViolation.property) &&
        Objects.equals(this.uri, constraintViolation.uri) &&
        Objects.equals(this.violations, constraintViolation.violations);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, message, property, uri, violations);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConstraintViolation {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("    property: ").append(toIndentedString(property)).append("\n");
    sb.append("    uri: ").append(toIndentedString(uri)).append("\n");
    sb.append("    violations: ").append(toIndentedString(violations)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Replaces every newline with a newline plus four spaces, so a nested object's multi-line
   * toString lines up one level deeper; null prints as the word null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

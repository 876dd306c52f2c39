/*
 * Adds a project reference string to the fields inherited from Enumerator, for a work package of a
 * project. Equality needs both the project and the superclass's own equality check to agree. The
 * hash mixes project with the superclass hash, which keeps hashing consistent with equals.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A work package of a project
 */
public class WorkPackage extends Enumerator {
  @SerializedName("project")
  private String project = null;

  public WorkPackage project(String project) {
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkPackage workPackage = (WorkPackage) o;
    return Objects.equals(this.project, workPackage.project) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(project, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WorkPackage {\n");
    // Nests the superclass's toString output as a block, with its inner lines pushed in by four
    // spaces through toIndentedString.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    project: ").append(toIndentedString(project)).append("\n");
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

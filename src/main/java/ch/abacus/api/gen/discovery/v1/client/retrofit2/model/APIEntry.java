/*
 * Models one entry of the server's API listing as five string fields that Gson maps by their
 * SerializedName keys. Each field has a fluent setter that returns this, plus a getter and a
 * setter. Equals, hashCode and toString all take every field into account, so two entries are
 * equal only when each field matches, nulls included.
 */
package ch.abacus.api.gen.discovery.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * An API the server offers, with its version and where it is found
 */
public class APIEntry {
  @SerializedName("name")
  private String name = null;

  @SerializedName("version")
  private String version = null;

  @SerializedName("url")
  private String url = null;

  @SerializedName("title")
  private String title = null;

  @SerializedName("description")
  private String description = null;

  public APIEntry name(String name) {
    this.name = name;
    return this;
  }

  /**
   * The name of the API, e.g. "clik"
   * @return name
  **/
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public APIEntry version(String version) {
    this.version = version;
    return this;
  }

  /**
   * The semantic version of the API
   * @return version
  **/
  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * According to the getter's doc, this holds a path relative to the server rather than an
   * absolute address, so it is resolved against the server's base before use.
   */
  public APIEntry url(String url) {
    this.url = url;
    return this;
  }

  /**
   * The path of the API relative to the server
   * @return url
  **/
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public APIEntry title(String title) {
    this.title = title;
    return this;
  }

  /**
   * Get title
   * @return title
  **/
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public APIEntry description(String description) {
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


  /**
   * Comparing getClass rather than using instanceof means that an instance of a subclass never
   * equals an APIEntry, even when all fields match.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    APIEntry aPIEntry = (APIEntry) o;
    return Objects.equals(this.name, aPIEntry.name) &&
        Objects.equals(this.version, aPIEntry.version) &&
        Objects.equals(this.url, aPIEntry.url) &&
        Objects.equals(this.title, aPIEntry.title) &&
        Objects.equals(this.description, aPIEntry.description);
  }

  /**
   * Hashes the same five fields that equals compares, so equal entries get equal hashes; a null
   * field contributes 0 to the hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(name, version, url, title, description);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class APIEntry {\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    version: ").append(toIndentedString(version)).append("\n");
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * For example, a description "a\nb" prints as a, followed by b on the next line indented by four
   * spaces, so it stays under its label.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

/*
 * Pairs an Enumerator with the statement it came from and a source string. The fluent setters
 * return this for chaining. Equality needs the same exact class, a matching statement and source,
 * and then Enumerator's own equality. hashCode mixes the same two fields with the super hash, so
 * equal objects hash alike. toString nests the Enumerator text, indented, under the class header.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A credit card transaction offered as an enumerator
 */
public class CardStatement extends Enumerator {
  @SerializedName("statement")
  private Statement statement = null;

  @SerializedName("source")
  private String source = null;

  public CardStatement statement(Statement statement) {
    this.statement = statement;
    return this;
  }

  /**
   * Get statement
   * @return statement
  **/
  public Statement getStatement() {
    return statement;
  }

  public void setStatement(Statement statement) {
    this.statement = statement;
  }

  public CardStatement source(String source) {
    this.source = source;
    return this;
  }

  /**
   * Get source
   * @return source
  **/
  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CardStatement cardStatement = (CardStatement) o;
    // The own fields are compared first, so super.equals runs only when statement and source
    // already match.
    return Objects.equals(this.statement, cardStatement.statement) &&
        Objects.equals(this.source, cardStatement.source) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(statement, source, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CardStatement {\n");
    // super.toString() may span several lines; toIndentedString indents each continuation line by
    // four spaces so the inherited block nests under the header.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    statement: ").append(toIndentedString(statement)).append("\n");
    sb.append("    source: ").append(toIndentedString(source)).append("\n");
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

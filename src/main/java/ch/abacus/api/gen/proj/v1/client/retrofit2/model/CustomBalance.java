/*
 * Carries one custom time-account block for an employee: the employee number, a reference date
 * kept as a string, and the rows to display, each a CustomBalanceRow. Fluent setters, getters and
 * setters work as in the other models here, and equals, hashCode and toString cover all three
 * fields.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomBalance {
  @SerializedName("employeeNr")
  private Integer employeeNr = null;

  /**
   * Kept as the raw JSON string; no date parsing or format check happens in this class.
   */
  @SerializedName("datePer")
  private String datePer = null;

  @SerializedName("rows")
  private List<CustomBalanceRow> rows = null;

  public CustomBalance employeeNr(Integer employeeNr) {
    this.employeeNr = employeeNr;
    return this;
  }


  /**
   * Number of the employee.
   * @return employeeNr
   **/
  public Integer getEmployeeNr() {
    return employeeNr;
  }

  public void setEmployeeNr(Integer employeeNr) {
    this.employeeNr = employeeNr;
  }

  public CustomBalance datePer(String datePer) {
    this.datePer = datePer;
    return this;
  }


  /**
   * Datum bezüglich welchem das Zeitkonto angezeigt werden soll.
   * @return datePer
   **/
  public String getDatePer() {
    return datePer;
  }

  public void setDatePer(String datePer) {
    this.datePer = datePer;
  }

  public CustomBalance rows(List<CustomBalanceRow> rows) {
    this.rows = rows;
    return this;
  }

  /**
   * Creates the row list on first use, then appends; rows stay in insertion order, which is also
   * the order equals compares them in.
   */
  public CustomBalance addRowsItem(CustomBalanceRow rowsItem) {
    if (this.rows == null) {
      this.rows = new ArrayList<CustomBalanceRow>();
    }
    if (this.rows == null) {
      this.rows = new ArrayList<CustomBalanceRow>();
    }
    this.rows.add(rowsItem);
    return this;
  }


  /**
   * List of rows for the custom balance.
   * @return rows
   **/
  public List<CustomBalanceRow> getRows() {
    return rows;
  }

  public void setRows(List<CustomBalanceRow> rows) {
    this.rows = rows;
  }


  /**
   * Two instances are equal only when employee number, date string and row lists all match, with
   * rows compared in order through CustomBalanceRow.equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CustomBalance customBalance = (CustomBalance) o;
    return Objects.equals(this.employeeNr, customBalance.employeeNr) &&
        Objects.equals(this.datePer, customBalance.datePer) &&
        Objects.equals(this.rows, customBalance.rows);
  }

  @Override
  public int hashCode() {
    return Objects.hash(employeeNr, datePer, rows);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CustomBalance {\n");
    
    sb.append("    employeeNr: ").append(toIndentedString(employeeNr)).append("\n");
    sb.append("    datePer: ").append(toIndentedString(datePer)).append("\n");
    sb.append("    rows: ").append(toIndentedString(rows)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Same four-space indentation helper as in the other models, so each nested row dump sits one
   * level deeper.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}

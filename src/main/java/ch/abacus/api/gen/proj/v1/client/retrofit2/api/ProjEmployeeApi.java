package ch.abacus.api.gen.proj.v1.client.retrofit2.api;

import ch.abacus.api.gen.proj.v1.client.retrofit2.model.Balances;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProjEmployeeApi {
  /**
   * Time and holiday balances of an employee
   * @param mandant The mandant (required)
   * @param employee The employee number (required)
   * @param dateFrom First day of the period (required)
   * @param dateTo Last day of the period (required)
   * @return Call&lt;Balances&gt;
   */
  @GET("{mandant}/employees/{employee}/balances")
  Call<Balances> balances(
    @Path("mandant") String mandant, @Path("employee") String employee, @Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo
  );

  /**
   * A report of an employee as a PDF document
   * @param mandant The mandant (required)
   * @param employee The employee number (required)
   * @param report The name of the report, e.g. "Month" or "Absence" (required)
   * @param datePer The date the report is made for (required)
   * @return Call&lt;byte[]&gt;
   */
  @Headers({"Accept: application/pdf"})
  @GET("{mandant}/employees/{employee}/reports/{report}")
  Call<byte[]> reports(
    @Path("mandant") String mandant, @Path("employee") Integer employee, @Path("report") String report, @Query("datePer") String datePer
  );
}

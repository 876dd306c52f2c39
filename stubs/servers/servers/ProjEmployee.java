// Stand-in for the maker's proj-employee API of the ERP gateway ({gw}api/proj-employee/v1/): an employee's time and
// holiday balances by date, and the month and absence reports, PDFs made from those balances. Seeded from the
// gateway's "projEmployee" section; every call needs the gateway's access token and the user's own employee number.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class ProjEmployee implements Http.Handler {
    private final Gateway gateway;
    /** "employees" {sub: employee number}, "display" {the Balances flags}, "balances" [Balance with datePer]. */
    private final JsonObject seed;

    public ProjEmployee(Gateway gateway, JsonObject seed) {
        this.gateway = gateway;
        this.seed = Clik.dated(seed).getAsJsonObject();
    }

    public ProjEmployee register(Http http) {
        http.route(gateway.authority, gateway.path + "api/proj-employee/v1/", this);
        return this;
    }

    @Override
    public Response handle(Request request) {
        Tokens.Token access = gateway.authorized(request);
        if (access == null) return Response.error(401, "invalid_token", "unknown or expired token");
        String[] path = request.rest.split("/");
        if (!request.method.equals("GET") || path.length < 4 || !path[1].equals("employees")) return null;
        if (!path[0].equals(gateway.seed.get("client").getAsString())) return Response.error(404, "not_found", "no mandant " + path[0]);
        JsonElement own = seed.getAsJsonObject("employees").get(access.user);
        if (own == null || !own.getAsString().equals(path[2])) return Response.error(403, "forbidden", "not the user's employee number");
        if (path.length == 4 && path[3].equals("balances")) {
            return Response.json(balances(date(request.param("dateFrom")), date(request.param("dateTo")), path[2]));
        }
        if (path.length == 5 && path[3].equals("reports") && (path[4].equals("Month") || path[4].equals("Absence"))) {
            return report(path[4], date(request.param("datePer")), path[2]);
        }
        return null;
    }

    private JsonObject balances(String from, String to, String employee) {
        JsonObject answer = seed.getAsJsonObject("display").deepCopy();
        JsonArray balances = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("balances")) {
            JsonObject balance = element.getAsJsonObject();
            String per = balance.get("datePer").getAsString();
            if ((from == null || per.compareTo(from) >= 0) && (to == null || per.compareTo(to) <= 0)) {
                JsonObject copy = balance.deepCopy();
                copy.addProperty("employeeNr", Integer.valueOf(employee));
                balances.add(copy);
            }
        }
        answer.add("balances", balances);
        return answer;
    }

    /** The report as of {@code datePer}: a PDF of the latest balance on or before that date. */
    private Response report(String report, String datePer, String employee) {
        JsonObject latest = null;
        for (JsonElement element : seed.getAsJsonArray("balances")) {
            JsonObject balance = element.getAsJsonObject();
            String per = balance.get("datePer").getAsString();
            if ((datePer == null || per.compareTo(datePer) <= 0) && (latest == null || per.compareTo(latest.get("datePer").getAsString()) > 0)) latest = balance;
        }
        if (latest == null) return Response.error(404, "not_found", "no balance on or before " + datePer);
        Pdf pdf = new Pdf((report.equals("Month") ? "Month report " : "Absence report ") + latest.get("datePer").getAsString());
        Pdf.Page page = pdf.page().line((report.equals("Month") ? "Month report" : "Absence report") + ", employee " + employee)
                .line("As of " + latest.get("datePer").getAsString()).line("");
        for (Map.Entry<String, JsonElement> value : latest.entrySet()) {
            boolean holiday = value.getKey().toLowerCase().contains("holiday");
            if (value.getKey().equals("datePer") || (report.equals("Absence") && !holiday)) continue;
            page.line(value.getKey() + ": " + value.getValue().getAsString());
        }
        return new Response(200, "application/pdf", pdf.bytes())
                .header("Content-Disposition", "attachment; filename=\"" + report + "_" + latest.get("datePer").getAsString() + ".pdf\"");
    }

    /** The API's dates come as yyyy/MM/dd; the seed's are yyyy-MM-dd. */
    private static String date(String value) {
        return value == null ? null : value.replace('/', '-');
    }
}

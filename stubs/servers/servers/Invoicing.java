// Stand-in for the invoicing service: its sign-in realm (https://localhost:4002/auth/realms/abasky) and its API
// (https://invoicing-beta.example/api/v1/, an outside name that the app's JVM sends through its proxy settings to
// this program). Companies, employees, the user, activity types, products and services, addresses, credit cards
// and card transactions come from the seed; imported expenses, activities and time periods are stored, each with
// an id, and returned by later calls. An expense that breaks one of the seed's rules is refused with 422 and its
// violations.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.UUID;

public final class Invoicing implements Http.Handler {
    private final OpenId signIn;
    private final JsonObject seed;

    public Invoicing(Tokens tokens, JsonObject seed) {
        this.seed = seed;
        this.signIn = new OpenId(tokens, "https://localhost:4002/auth/realms/abasky", seed.getAsJsonObject("signIn"));
    }

    public Invoicing register(Http http) {
        signIn.register(http, "localhost:4002");
        http.route("invoicing-beta.example:443", "/api/v1/", this);
        return this;
    }

    @Override
    public synchronized Response handle(Request request) {
        Tokens.Token token = signIn.authorized(request);
        if (token == null) return Response.error(401, "invalid_token", "unknown or expired token");
        JsonObject user = signIn.user(token.user);
        String email = OpenId.string(user, "email");
        String[] path = request.rest.split("/");
        boolean get = request.method.equals("GET");
        if (get && request.rest.equals("companies")) return Response.json(companiesOf(email));
        if (get && request.rest.equals("user")) return Response.json(user);
        if (get && request.rest.equals("accounting/baseinfo")) {
            JsonArray companies = companiesOf(email);
            return companies.size() == 0 ? Response.status(404)
                    : container(section("baseinfo").get(companies.get(0).getAsJsonObject().get("uuid").getAsString()));
        }
        if (path[0].equals("accounting") && path.length == 3) {
            String company = path[1];
            if (!isEmployee(company, email)) return Response.status(403);
            switch (path[2]) {
                case "baseinfo": return container(section("baseinfo").get(company));
                case "productservices": return container(list("productservices", company));
                case "creditcards": return container(list("creditcards", company));
                case "addresslist": return Response.json(list("addresslist", company));
                case "transactions": return transactions(company, request);
                case "import": return request.method.equals("POST") ? importExpense(company, request.json().getAsJsonObject()) : null;
                default: return null;
            }
        }
        if (path[0].equals("companies") && path.length >= 3) {
            String company = path[1];
            if (!isEmployee(company, email)) return Response.status(403);
            if (get && request.rest.equals("companies/" + company + "/employees")) return Response.json(list("employees", company));
            if (get && request.rest.equals("companies/" + company + "/employees/activities/clik/types")) return Response.json(list("activityTypes", company));
            if (path.length >= 6 && path[2].equals("employees") && path[4].equals("clik")) {
                String employee = company + "/" + path[3];
                switch (path[5]) {
                    case "activity": return request.method.equals("POST") ? Response.json(store("activities", employee, activity(request.json().getAsJsonObject()))) : null;
                    case "period": return request.method.equals("POST") ? Response.json(store("timestamps", employee, request.json().getAsJsonObject())) : null;
                    case "activities": return path.length == 7 ? one("activities", employee, path[6]) : Response.json(inPeriod("activities", employee, request));
                    case "timestamps": return path.length == 7 ? one("timestamps", employee, path[6]) : Response.json(inPeriod("timestamps", employee, request));
                    default: return null;
                }
            }
        }
        return null;
    }

    private JsonObject section(String name) {
        if (!seed.has(name)) seed.add(name, new JsonObject());
        return seed.getAsJsonObject(name);
    }

    /** The list of {@code key} in section {@code name}, made empty when the seed has none. */
    private JsonArray list(String name, String key) {
        JsonObject section = section(name);
        if (!section.has(key)) section.add(key, new JsonArray());
        return section.getAsJsonArray(key);
    }

    private JsonArray companiesOf(String email) {
        JsonArray companies = new JsonArray();
        for (JsonElement company : seed.getAsJsonArray("companies")) {
            if (isEmployee(company.getAsJsonObject().get("uuid").getAsString(), email)) companies.add(company);
        }
        return companies;
    }

    private boolean isEmployee(String company, String email) {
        for (JsonElement employee : list("employees", company)) {
            if (email != null && email.equalsIgnoreCase(OpenId.string(employee.getAsJsonObject(), "email"))) return true;
        }
        return false;
    }

    /** The API's {meta, data} envelope. */
    private static Response container(JsonElement data) {
        if (data == null) return Response.status(404);
        JsonObject meta = new JsonObject();
        if (data.isJsonArray()) meta.addProperty("count", data.getAsJsonArray().size());
        JsonObject container = new JsonObject();
        container.add("meta", meta);
        container.add("data", data);
        return Response.json(container);
    }

    /** The card's statements between date_from and date_to (yyyy-MM-dd), as {transportData, statements}. */
    private Response transactions(String company, Request request) {
        String card = request.param("card");
        JsonArray statements = new JsonArray();
        for (JsonElement element : list("transactions", company)) {
            JsonObject statement = element.getAsJsonObject();
            JsonObject creditCard = statement.getAsJsonObject("creditCard");
            String date = day(OpenId.string(statement, "date"));
            if (card != null && creditCard != null && !card.equals(OpenId.string(creditCard, "number"))) continue;
            if (!within(date, request.param("date_from"), request.param("date_to"))) continue;
            statements.add(statement);
        }
        JsonObject answer = new JsonObject();
        answer.add("transportData", JsonNull.INSTANCE);
        answer.add("statements", statements);
        return Response.json(answer);
    }

    /** Stores an expense, or refuses it with the violations of the seed's rules ("expenseRules": required fields). */
    private Response importExpense(String company, JsonObject expense) {
        JsonArray violations = new JsonArray();
        for (JsonElement rule : seed.getAsJsonArray("expenseRules")) {
            String property = rule.getAsJsonObject().get("required").getAsString();
            JsonElement value = expense.get(property);
            boolean missing = value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().isEmpty())
                    || (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() && value.getAsDouble() == 0);
            if (!missing) continue;
            JsonObject message = new JsonObject();
            message.addProperty("defaultFormatString", rule.getAsJsonObject().get("message").getAsString());
            JsonObject violation = new JsonObject();
            violation.addProperty("property", property);
            violation.add("message", message);
            violations.add(violation);
        }
        if (violations.size() > 0) {
            JsonObject error = new JsonObject();
            error.add("violations", violations);
            JsonObject answer = new JsonObject();
            answer.add("validationError", error);
            return Response.json(422, answer);
        }
        expense.addProperty("status", "processed");
        return Response.json(store("expenses", company, expense));
    }

    /** A posted activity as the API lists it (its activity type id as text, not yet invoiced). */
    private static JsonObject activity(JsonObject post) {
        JsonObject activity = post.deepCopy();
        if (post.has("activityId") && !post.get("activityId").isJsonNull()) activity.addProperty("activityId", post.get("activityId").getAsString());
        if (post.has("quantity") && !post.get("quantity").isJsonNull()) activity.addProperty("quantity", post.get("quantity").getAsString());
        activity.addProperty("is_invoiced", false);
        return activity;
    }

    /** Adds or replaces (by id) a record of {@code name} under {@code key}; a new one gets an id. */
    private JsonObject store(String name, String key, JsonObject record) {
        JsonArray records = list(name, key);
        String id = OpenId.string(record, "id");
        if (id == null || id.isEmpty()) record.addProperty("id", UUID.randomUUID().toString());
        for (int i = 0; i < records.size(); i++) {
            if (record.get("id").getAsString().equals(OpenId.string(records.get(i).getAsJsonObject(), "id"))) {
                records.set(i, record);
                return record;
            }
        }
        records.add(record);
        return record;
    }

    private Response one(String name, String key, String id) {
        for (JsonElement record : list(name, key)) {
            if (id.equals(OpenId.string(record.getAsJsonObject(), "id"))) return Response.json(record);
        }
        return Response.status(404);
    }

    /** The records whose date (or start) lies between the start and end parameters, either open. */
    private JsonArray inPeriod(String name, String key, Request request) {
        JsonArray found = new JsonArray();
        for (JsonElement element : list(name, key)) {
            JsonObject record = element.getAsJsonObject();
            JsonObject when = record.has("date") && record.get("date").isJsonObject() ? record.getAsJsonObject("date")
                    : record.has("start") && record.get("start").isJsonObject() ? record.getAsJsonObject("start") : null;
            if (within(when == null ? null : day(OpenId.string(when, "dateTime")), request.param("start"), request.param("end"))) found.add(record);
        }
        return found;
    }

    private static String day(String dateTime) {
        return dateTime == null || dateTime.length() < 10 ? dateTime : dateTime.substring(0, 10);
    }

    private static boolean within(String day, String from, String to) {
        if (day == null) return from == null && to == null;
        return (from == null || day.compareTo(day(from)) >= 0) && (to == null || day.compareTo(day(to)) <= 0);
    }
}

// Stand-in for the maker's clik API (v3 and v4, the same paths) of the ERP gateway ({gw}api/clik/v3/ and v4/):
// the mandant's settings (v3: their key-values alone), its enumerations with their filters and constraints, the
// user's entries (listed by type and modifiedSince, created or updated with ids, statuses and validation errors
// against the enumerations and the entry schemas of the enumerators they name, deleted) and entry collections
// (trips), and the finish date of time entries. Seeded from the gateway's "clik" section; every call needs the
// gateway's access token.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the routes registered under both versions from in-memory maps that are seeded once. The
 * constructor turns each "{today±N}" into a date ("{today-3}" becomes three days before today),
 * tags each enumerator with its type and gives seeded entries their dates. handle is synchronized
 * and rejects requests without a valid token. It matches the finish-date path before the mandant
 * paths because that path begins with "mandants", and answers null for routes it does not know.
 * Posting replaces an entry by id, keeps its earlier creation date, and sets "processed" or
 * "failed" from the violations found.
 */
public final class Clik implements Http.Handler {
    /** The enumeration that an entry's field names an enumerator of. */
    private static final Map<String, String> REFERENCES = Map.of("expenseType", "expense_type", "currency", "currency",
            "project", "project", "workPackage", "work_package", "activityType", "service_code", "absenceType", "absence_type",
            "creditCard", "credit_card");
    /** The fields an entry of each type needs (an activity a date, or a start and an end); more come from the entry schemas. */
    private static final Map<String, List<String>> REQUIRED = Map.of("expense", List.of("date", "expenseType", "amount"),
            "invoice", List.of("date", "expenseType", "amount"), "trip_expense", List.of("date", "expenseType", "amount"),
            "activity", List.of(), "absence", List.of("startDate", "absenceType"), "inout", List.of("start"));
    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");

    private final Gateway gateway;
    private final Signing signing;
    private final String mandant;
    private final JsonObject settings;
    private final Map<String, List<JsonObject>> enumerations = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> constraints = new LinkedHashMap<>();
    private final Map<String, JsonObject> entries = new LinkedHashMap<>();
    private final Map<String, JsonObject> collections = new LinkedHashMap<>();
    private JsonObject finishDate;
    /** Who decides the user's absences. */
    private final String approver;

    /** {@code seed}: "settings", "enumerations" {type: […]}, "constraints" {type: […]}, "entries", "collections", "finishDate", "approver". */
    public Clik(Gateway gateway, Signing signing, JsonObject seed) {
        this.gateway = gateway;
        this.signing = signing;
        this.mandant = gateway.seed.get("client").getAsString();
        seed = dated(seed).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        for (Map.Entry<String, JsonElement> type : seed.getAsJsonObject("enumerations").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : type.getValue().getAsJsonArray()) {
                JsonObject enumerator = element.getAsJsonObject();
                enumerator.addProperty("type", type.getKey());
                list.add(enumerator);
            }
            enumerations.put(type.getKey(), list);
        }
        for (Map.Entry<String, JsonElement> type : seed.getAsJsonObject("constraints").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : type.getValue().getAsJsonArray()) list.add(element.getAsJsonObject());
            constraints.put(type.getKey(), list);
        }
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        for (JsonElement element : seed.getAsJsonArray("entries")) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.has("creationDate")) entry.addProperty("creationDate", now);
            if (!entry.has("modificationDate")) entry.addProperty("modificationDate", now);
            entries.put(entry.get("id").getAsString(), entry);
        }
        for (JsonElement element : seed.getAsJsonArray("collections")) {
            collections.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
        finishDate = seed.getAsJsonObject("finishDate");
        approver = OpenId.string(seed, "approver");
    }

    public Clik register(Http http) {
        http.route(gateway.authority, gateway.path + "api/clik/v3/", this);
        http.route(gateway.authority, gateway.path + "api/clik/v4/", this);
        return this;
    }

    @Override
    public synchronized Response handle(Request request) {
        if (gateway.authorized(request) == null) return Response.error(401, "invalid_token", "unknown or expired token");
        String[] path = request.rest.split("/");
        if (path.length == 4 && path[0].equals("mandants") && path[2].equals("entries") && path[3].equals("1")
                && "finish_date".equals(request.param("type"))) {
            if (!path[1].equals(mandant)) return Response.error(404, "not_found", "no mandant " + path[1]);
            return finishDate(request);
        }
        if (path.length < 2) return null;
        if (!path[0].equals(mandant)) return Response.error(404, "not_found", "no mandant " + path[0]);
        String method = request.method;
        switch (path[1]) {
            case "settings":
                if (!method.equals("GET") || path.length != 2) return null;
                // v3 answers the settings alone, as a list of key-values; v4 with the division and mandant addresses
                return Response.json(request.path.startsWith(gateway.path + "api/clik/v3/") ? settings.get("settings") : settings);
            case "enumerations":
                return method.equals("GET") && path.length >= 3 ? enumerations(request, path) : null;
            case "entries":
                if (path.length == 2 && method.equals("GET")) return Response.json(listEntries(request));
                if (path.length == 2 && method.equals("POST")) return Response.json(postEntries(request.json().getAsJsonArray()));
                if (path.length == 3 && method.equals("GET")) {
                    JsonObject entry = entries.get(path[2]);
                    return entry == null ? Response.error(404, "not_found", "no entry " + path[2]) : Response.json(entry);
                }
                if (path.length == 3 && method.equals("DELETE")) {
                    if (entries.remove(path[2]) == null) return Response.error(404, "not_found", "no entry " + path[2]);
                    System.out.println("clik: deleted entry " + path[2]);
                    return Response.status(204);
                }
                return null;
            case "collections":
                if (path.length == 2 && method.equals("GET")) return Response.json(listCollections(request));
                if (path.length == 2 && method.equals("POST")) return Response.json(postCollections(request.json().getAsJsonArray()));
                return null;
            default:
                return null;
        }
    }

    private Response enumerations(Request request, String[] path) {
        String type = path[2];
        List<JsonObject> list = enumerations.get(type);
        if (list == null) return Response.error(404, "not_found", "no enumeration " + type);
        boolean withSchemas = "true".equals(request.param("withSchemas"));
        if (path.length == 4 && path[3].equals("constraints")) {
            JsonArray answer = new JsonArray();
            for (JsonObject constraint : constraints.getOrDefault(type, List.of())) answer.add(schemas(constraint, withSchemas));
            return Response.json(answer);
        }
        if (path.length == 3) {
            JsonArray answer = new JsonArray();
            for (JsonObject enumerator : list) if (matches(enumerator, request)) answer.add(enumerator);
            return Response.json(answer);
        }
        JsonObject enumerator = find(type, path[3]);
        if (enumerator == null) return Response.error(404, "not_found", "no " + type + " " + path[3]);
        if (path.length == 4) return Response.json(enumerator);
        if (path.length == 5 && path[4].equals("constraints")) {
            for (JsonObject constraint : constraints.getOrDefault(type, List.of())) {
                if (path[3].equals(OpenId.string(constraint, "enumeratorId"))) return Response.json(schemas(constraint, withSchemas));
            }
            JsonObject none = new JsonObject();
            none.addProperty("enumeratorType", type);
            none.addProperty("enumeratorId", path[3]);
            return Response.json(none);
        }
        return null;
    }

    /** The filters of a list: parentId (a work package's project, a card statement's card) and the dates of statements. */
    private static boolean matches(JsonObject enumerator, Request request) {
        String parent = request.param("parentId");
        if (parent != null) {
            String own = OpenId.string(enumerator, enumerator.has("project") ? "project" : "source");
            if (!parent.equals(own)) return false;
        }
        JsonObject statement = enumerator.has("statement") ? enumerator.getAsJsonObject("statement") : null;
        String date = statement == null ? null : OpenId.string(statement, "date");
        if (date != null && request.param("dateFrom") != null && date.compareTo(request.param("dateFrom")) < 0) return false;
        if (date != null && request.param("dateTo") != null && date.substring(0, Math.min(10, date.length())).compareTo(request.param("dateTo")) > 0) return false;
        return true;
    }

    private static JsonObject schemas(JsonObject constraint, boolean withSchemas) {
        JsonObject answer = constraint.deepCopy();
        if (!withSchemas) {
            answer.remove("entrySchema");
            answer.remove("collectionSchemas");
        }
        return answer;
    }

    private JsonObject find(String type, String id) {
        for (JsonObject enumerator : enumerations.getOrDefault(type, List.of())) {
            if (id.equals(OpenId.string(enumerator, "id"))) return enumerator;
        }
        return null;
    }

    private JsonArray listEntries(Request request) {
        String type = request.param("type");
        String status = request.param("status");
        String since = request.param("modifiedSince");
        String collection = request.param("collectionId");
        JsonArray answer = new JsonArray();
        for (JsonObject entry : entries.values()) {
            if (type != null && !type.equals(OpenId.string(entry, "type"))) continue;
            if (status != null && !status.equals(OpenId.string(entry, "status"))) continue;
            if (collection != null && !collection.equals(OpenId.string(entry, "collectionId"))) continue;
            if (since != null && OpenId.string(entry, "modificationDate").compareTo(since) < 0) continue;
            answer.add(entry);
        }
        return answer;
    }

    /** Stores each entry under its id (a new one gets an id), checked: processed, or failed with its violations. */
    private JsonArray postEntries(JsonArray posted) {
        JsonArray answer = new JsonArray();
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        for (JsonElement element : posted) {
            JsonObject entry = element.getAsJsonObject().deepCopy();
            if (OpenId.string(entry, "id") == null) entry.addProperty("id", UUID.randomUUID().toString());
            // an in/out entry is answered with its deleted flag, as the seeded ones carry it (not deleted unless posted so)
            if ("inout".equals(OpenId.string(entry, "type")) && !entry.has("deleted")) entry.addProperty("deleted", false);
            // an absence waits for the decision of the seed's approver
            if ("absence".equals(OpenId.string(entry, "type")) && OpenId.string(entry, "approver") == null) entry.addProperty("approver", approver);
            JsonObject stored = entries.get(entry.get("id").getAsString());
            entry.addProperty("creationDate", stored != null ? OpenId.string(stored, "creationDate") : now);
            entry.addProperty("modificationDate", now);
            JsonArray violations = violations(entry);
            entry.remove("validationError");
            if (violations.size() == 0) {
                entry.addProperty("status", "processed");
            } else {
                entry.addProperty("status", "failed");
                JsonObject error = new JsonObject();
                error.addProperty("id", UUID.randomUUID().toString());
                error.add("message", message("The entry is not valid"));
                error.add("violations", violations);
                entry.add("validationError", error);
            }
            entries.put(entry.get("id").getAsString(), entry);
            System.out.println("clik: stored " + OpenId.string(entry, "type") + " " + entry.get("id").getAsString() + " as "
                    + OpenId.string(entry, "status") + ": " + entry);
            answer.add(entry);
        }
        return answer;
    }

    private JsonArray violations(JsonObject entry) {
        JsonArray violations = new JsonArray();
        String type = OpenId.string(entry, "type");
        if (!REQUIRED.containsKey(type)) {
            violations.add(violation("type", "unknown entry type " + type));
            return violations;
        }
        for (String field : REQUIRED.get(type)) {
            // an entry in a unit other than money carries its quantity in place of the amount
            String given = field.equals("amount") && !entry.has("amount") ? "quantity" : field;
            if (!entry.has(given) || entry.get(given).isJsonNull()) violations.add(violation(field, field + " is required"));
        }
        // an activity is a date with a quantity, or (a temporal unit not entered as a scalar) a start and an end
        if (type.equals("activity") && OpenId.string(entry, "date") == null && (OpenId.string(entry, "start") == null || OpenId.string(entry, "end") == null)) {
            violations.add(violation("date", "date, or start and end, is required"));
        }
        for (Map.Entry<String, String> reference : REFERENCES.entrySet()) {
            String id = entry.has(reference.getKey()) && entry.get(reference.getKey()).isJsonPrimitive() ? entry.get(reference.getKey()).getAsString() : null;
            String enumeration = type.equals("trip_expense") && reference.getKey().equals("expenseType") ? "trip_expense_type" : reference.getValue();
            if (id != null && find(enumeration, id) == null) violations.add(violation(reference.getKey(), "no " + enumeration + " " + id));
            else if (id != null) required(entrySchema(enumeration, id), entry, violations);
        }
        if (entry.has("attachments") && entry.get("attachments").isJsonArray()) {
            for (JsonElement element : entry.getAsJsonArray("attachments")) {
                JsonObject attachment = element.getAsJsonObject();
                if (signing.find(OpenId.string(attachment, "id"), OpenId.string(attachment, "uri")) == null) {
                    violations.add(violation("attachments", "no stored attachment " + attachment));
                }
            }
        }
        return violations;
    }

    /** The entry schema of an enumerator's constraints (the seed's, as the app downloads them), or null. */
    private JsonObject entrySchema(String enumeration, String id) {
        for (JsonObject constraint : constraints.getOrDefault(enumeration, List.of())) {
            if (id.equals(OpenId.string(constraint, "enumeratorId")) && constraint.has("entrySchema")) return constraint.getAsJsonObject("entrySchema");
        }
        return null;
    }

    /** What a schema requires of the entry: its "required" fields, and those of its "then" where the entry has its "if"'s constants. */
    private static void required(JsonObject schema, JsonObject entry, JsonArray violations) {
        if (schema == null) return;
        if (schema.has("required")) {
            for (JsonElement name : schema.getAsJsonArray("required")) {
                String field = name.getAsString();
                if (!entry.has(field) || entry.get(field).isJsonNull()) violations.add(violation(field, field + " is required"));
            }
        }
        if (schema.has("if") && schema.has("then")) {
            JsonObject condition = schema.getAsJsonObject("if");
            boolean holds = true;
            if (condition.has("properties")) {
                for (Map.Entry<String, JsonElement> property : condition.getAsJsonObject("properties").entrySet()) {
                    JsonElement constant = property.getValue().getAsJsonObject().get("const");
                    if (constant != null && !constant.equals(entry.get(property.getKey()))) holds = false;
                }
            }
            if (holds) required(schema.getAsJsonObject("then"), entry, violations);
        }
    }

    private static JsonObject violation(String property, String message) {
        JsonObject violation = new JsonObject();
        violation.addProperty("property", property);
        violation.add("message", message(message));
        return violation;
    }

    /** A violation's message as the clik API gives it: a format string (here one without arguments). */
    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("defaultFormatString", text);
        message.add("formatStringArgs", new JsonArray());
        return message;
    }

    private JsonArray listCollections(Request request) {
        String type = request.param("type");
        String status = request.param("status");
        JsonArray answer = new JsonArray();
        for (JsonObject collection : collections.values()) {
            if (type != null && !type.equals(OpenId.string(collection, "type"))) continue;
            if (status != null && !status.equals(OpenId.string(collection, "status"))) continue;
            answer.add(collection);
        }
        return answer;
    }

    /** Stores each collection (a trip) under its id, handed in for approval; a trip needs its start and end. */
    private JsonArray postCollections(JsonArray posted) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : posted) {
            JsonObject collection = element.getAsJsonObject().deepCopy();
            if (OpenId.string(collection, "id") == null) collection.addProperty("id", UUID.randomUUID().toString());
            collection.remove("validationError");
            JsonArray violations = new JsonArray();
            for (String field : List.of("start", "end")) {
                if (OpenId.string(collection, field) == null) violations.add(violation(field, field + " is required"));
            }
            if (violations.size() == 0) {
                collection.addProperty("status", "approval_pending");
            } else {
                collection.addProperty("status", "failed");
                JsonObject error = new JsonObject();
                error.add("message", message("The collection is not valid"));
                error.add("violations", violations);
                collection.add("validationError", error);
            }
            collections.put(collection.get("id").getAsString(), collection);
            System.out.println("clik: stored collection " + collection.get("id").getAsString() + " as " + OpenId.string(collection, "status"));
            answer.add(collection);
        }
        return answer;
    }

    /** GET answers the finish date; PUT sets it (not before the oldest possible one). */
    private Response finishDate(Request request) {
        if (request.method.equals("GET")) return Response.json(finishDate);
        if (!request.method.equals("PUT")) return null;
        String date = OpenId.string(request.json().getAsJsonObject(), "finishDate");
        String oldest = OpenId.string(finishDate, "oldestPossibleFinishDate");
        if (date == null || (oldest != null && date.compareTo(oldest) < 0)) {
            return Response.error(422, "invalid_finish_date", "the finish date cannot be before " + oldest);
        }
        finishDate.addProperty("finishDate", date);
        return Response.json(finishDate);
    }

    /** The seed with each "{today}" or "{today-N}" / "{today+N}" as the date that many days from today. */
    static JsonElement dated(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) copy.add(member.getKey(), dated(member.getValue()));
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) copy.add(dated(item));
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher matcher = TODAY.matcher(element.getAsString());
            StringBuffer text = new StringBuffer();
            while (matcher.find()) {
                long days = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1));
                matcher.appendReplacement(text, LocalDate.now().plusDays(days).toString());
            }
            matcher.appendTail(text);
            return new JsonPrimitive(text.toString());
        }
        return element;
    }
}

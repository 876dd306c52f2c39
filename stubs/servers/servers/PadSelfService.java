// Stand-in for the maker's servers: the employee self-service of the ERP gateway. The PAD commands of the
// employee's dossiers (ess-browse-dossier-list, ess-browse-dossier, ess-fetch-document) and of the archive documents
// that inbox items link (receive-archive-document); the employee portal page (portal/abaclik/employee_menu, signed in
// by the id token, with links to the employee's documents, fetched with the portal's cookie or the account's bearer
// token); and the DeepBox status of the mandant with its upload queue (api/deepbox/v1/mandants/{m}/status,
// .../upload/queue). Seeded from seed.json "pad" (dossiers with their documents, deepbox).
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PadSelfService {
    private static final String PORTAL_REALM = "portal";
    private static final String DOCUMENTS = "/api/portal/v1/documents/";

    private final JsonObject seed;
    private final Gateway gateway;
    private final Tokens tokens;
    /** What the app put in the DeepBox upload queue: each file with its id, its JSON part and its bytes. */
    private final List<JsonObject> queue = new CopyOnWriteArrayList<>();

    public PadSelfService(Tokens tokens, Gateway gateway, JsonObject seed) {
        this.tokens = tokens;
        this.gateway = gateway;
        this.seed = seed;
    }

    public PadSelfService register(Http http) {
        Pad pad = gateway.pad;
        pad.command("ess-browse-dossier-list", (session, fields, files) -> {
            JsonArray list = new JsonArray();
            for (JsonObject dossier : dossiers(session.user)) {
                JsonObject item = new JsonObject();
                item.add("storageId", dossier.get("storageId"));
                item.add("name", dossier.get("name"));
                list.add(item);
            }
            JsonObject answer = PadInbox.ok();
            answer.add("items", list);
            return Response.json(answer);
        });
        pad.command("ess-browse-dossier", (session, fields, files) -> {
            JsonArray documents = new JsonArray();
            for (String storageId : String.valueOf(fields.get("storageid")).split("\n")) {
                for (JsonObject dossier : dossiers(session.user)) {
                    if (!dossier.get("storageId").getAsString().equals(storageId)) continue;
                    for (JsonElement element : dossier.getAsJsonArray("documents")) {
                        JsonObject document = element.getAsJsonObject();
                        JsonObject item = new JsonObject();
                        item.addProperty("storageId", storageId);
                        item.add("documentId", document.get("documentId"));
                        item.add("name", document.get("name"));
                        item.add("modificationDate", document.get("modificationDate"));
                        documents.add(item);
                    }
                }
            }
            JsonObject answer = PadInbox.ok();
            answer.add("documents", documents);
            return Response.json(answer);
        });
        pad.command("ess-fetch-document", (session, fields, files) -> {
            JsonObject document = document(session.user, fields.get("storageid"), fields.get("documentid"));
            return document == null ? PadInbox.refused("unknown_document") : new Response(200, "application/pdf", content(document));
        });
        pad.command("receive-archive-document", (session, fields, files) -> {
            JsonObject wanted = JsonParser.parseString(String.valueOf(fields.get("document"))).getAsJsonObject();
            JsonObject document = document(session.user, OpenId.string(wanted, "storageId"), OpenId.string(wanted, "documentId"));
            if (document == null) return PadInbox.refused("unknown_document");
            return new Response(200, "application/octet-stream", content(document)).header("x-documentname", document.get("name").getAsString());
        });
        http.route(gateway.authority, gateway.path + "portal/abaclik/", this::portal);
        http.route(gateway.authority, DOCUMENTS, this::portalDocument);
        http.route(gateway.authority, gateway.path + "api/deepbox/v1/mandants/", this::deepBox);
        return this;
    }

    /** The employee menu: its user signed in by the id token (and the mandant), the page sets the portal's cookie. */
    private Response portal(Request request) {
        if (!request.method.equals("GET") || !request.rest.equals("employee_menu")) return null;
        String user = idTokenUser(request.param("id_token_hint"));
        if (user == null) return Response.text(401, "text/html; charset=utf-8", "<html><body><h1>Not signed in</h1></body></html>");
        if (!gateway.seed.get("client").getAsString().equals(request.param("mandant"))) {
            return Response.text(403, "text/html; charset=utf-8", "<html><body><h1>Unknown mandant</h1></body></html>");
        }
        Tokens.Token cookie = tokens.issue(PORTAL_REALM, "cookie", user, 3600, null);
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Employee menu</title></head><body><h1>")
                .append(html(OpenId.string(gateway.signIn.user(user), "name"))).append("</h1>");
        for (JsonObject dossier : dossiers(user)) {
            page.append("<h2>").append(html(dossier.get("name").getAsString())).append("</h2><ul>");
            for (JsonElement element : dossier.getAsJsonArray("documents")) {
                JsonObject document = element.getAsJsonObject();
                page.append("<li><a href=\"").append(DOCUMENTS).append(dossier.get("storageId").getAsString()).append('/')
                        .append(document.get("documentId").getAsString()).append("\">").append(html(document.get("name").getAsString())).append("</a></li>");
            }
            page.append("</ul>");
        }
        page.append("</body></html>");
        return Response.text(200, "text/html; charset=utf-8", page.toString())
                .header("Set-Cookie", "portal_session=" + cookie.value + "; Path=/; Secure; HttpOnly");
    }

    /** A document of the portal page, for its cookie or the account's bearer token. */
    private Response portalDocument(Request request) {
        if (!request.method.equals("GET")) return null;
        String user = null;
        Tokens.Token access = gateway.authorized(request);
        if (access != null) user = access.user;
        String cookies = request.header("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            if (user != null) break;
            String[] pair = cookie.trim().split("=", 2);
            Tokens.Token session = pair.length == 2 && pair[0].equals("portal_session") ? tokens.find(PORTAL_REALM, "cookie", pair[1]) : null;
            if (session != null) user = session.user;
        }
        if (user == null) return Response.error(401, "invalid_token", "sign in first");
        String[] ids = request.rest.split("/");
        JsonObject document = ids.length == 2 ? document(user, ids[0], ids[1]) : null;
        if (document == null) return null;
        return new Response(200, "application/pdf", content(document))
                .header("Content-Disposition", "attachment; filename=\"" + document.get("name").getAsString() + "\"");
    }

    /** DeepBox of the mandant: its status and the queue of uploads (Bearer: the account's access token). */
    private Response deepBox(Request request) throws Exception {
        Tokens.Token access = gateway.authorized(request);
        if (access == null) return Response.error(401, "invalid_token", "unknown or expired token");
        String[] path = request.rest.split("/", 2);
        if (!path[0].equals(gateway.seed.get("client").getAsString())) return problem(404, "Unknown mandant " + path[0]);
        JsonObject deepbox = seed.getAsJsonObject("deepbox");
        if (path.length == 2 && path[1].equals("status") && request.method.equals("GET")) return Response.json(deepbox);
        if (path.length == 2 && path[1].equals("upload/queue") && request.method.equals("POST")) {
            Map<String, Request.Part> parts = request.parts();
            Request.Part file = parts.get("file");
            if (file == null || file.bytes.length == 0) return problem(400, "The part \"file\" is missing");
            JsonObject json = parts.containsKey("json") ? JsonParser.parseString(parts.get("json").text()).getAsJsonObject() : new JsonObject();
            String type = OpenId.string(json, "documentType");
            if (type != null && !deepbox.getAsJsonObject("documentTypes").has(type)) return problem(400, "Unknown document type " + type);
            JsonObject queued = new JsonObject();
            queued.addProperty("id", Tokens.random());
            queued.addProperty("name", file.filename);
            queued.addProperty("size", file.bytes.length);
            queued.addProperty("by", access.user);
            queued.add("json", json);
            queued.addProperty("date", PadInbox.now());
            System.out.println("deepbox queue: " + queued);
            queued.addProperty("base64", Base64.getEncoder().encodeToString(file.bytes));
            queue.add(queued);
            return Response.status(201);
        }
        return null;
    }

    /** The sub of a valid id token of the gateway (unsigned, as the gateway issues them), or null. */
    private String idTokenUser(String idToken) {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length < 2) return null;
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            String sub = OpenId.string(claims, "sub");
            if (!gateway.signIn.issuer.equals(OpenId.string(claims, "iss")) || claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis()) return null;
            return sub != null && sub.equals(OpenId.string(gateway.signIn.findUser(sub), "sub")) ? sub : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The dossiers of a user: those the seed gives to that user (its "user", the sign-in's sub) or to everyone. */
    private List<JsonObject> dossiers(String user) {
        List<JsonObject> dossiers = new java.util.ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("dossiers")) {
            JsonObject dossier = element.getAsJsonObject();
            String owner = OpenId.string(dossier, "user");
            if (owner == null || owner.equals(user)) dossiers.add(dossier);
        }
        return dossiers;
    }

    private JsonObject document(String user, String storageId, String documentId) {
        for (JsonObject dossier : dossiers(user)) {
            if (!dossier.get("storageId").getAsString().equals(storageId)) continue;
            for (JsonElement element : dossier.getAsJsonArray("documents")) {
                if (element.getAsJsonObject().get("documentId").getAsString().equals(documentId)) return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static byte[] content(JsonObject document) {
        return PadInbox.pdf(document.get("name").getAsString(), OpenId.string(document, "text"));
    }

    private static Response problem(int status, String detail) {
        JsonObject problem = new JsonObject();
        problem.addProperty("type", "about:blank");
        problem.addProperty("title", status == 404 ? "Not Found" : "Bad Request");
        problem.addProperty("status", status);
        problem.addProperty("detail", detail);
        problem.addProperty("instance", "");
        return new Response(status, "application/problem+json", Response.GSON.toJson(problem).getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

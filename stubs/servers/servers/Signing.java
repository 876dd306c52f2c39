// Stand-in for the maker's signing service (https://localhost:5000/signing/v1beta3, the "mock" environment's):
// its storage (an upload token with the file's MD5, the PUT of the file to the token's URL with its MD5 checked,
// persist) and the PDF built of stored files, time-stamped and stored again. Objects live in memory by user.
package servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Signing implements Http.Handler {
    /** One stored object: an uploaded file, or a PDF the service made. */
    public static final class StoredObject {
        public final String id = Tokens.random();
        public final String user;
        public final String name;
        public final String mime;
        final String md5;
        final String uploadToken;
        public volatile byte[] bytes;
        public volatile boolean persisted;
        public volatile String timestamp;

        StoredObject(String user, String name, String mime, String md5, String uploadToken) {
            this.user = user;
            this.name = name;
            this.mime = mime;
            this.md5 = md5;
            this.uploadToken = uploadToken;
        }
    }

    private static final String BASE = "https://localhost:5000/signing/v1beta3/";
    private final Tokens tokens;
    public final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    public Signing(Tokens tokens) {
        this.tokens = tokens;
    }

    public Signing register(Http http) {
        http.route("localhost:5000", "/signing/v1beta3/", this);
        return this;
    }

    /** The persisted object that an entry's attachment names by its id or its URI, or null. */
    public StoredObject find(String id, String uri) {
        StoredObject object = id == null ? null : objects.get(id);
        if (object == null && uri != null && uri.startsWith(BASE + "storage/objects/")) {
            object = objects.get(uri.substring((BASE + "storage/objects/").length()).split("\\?")[0]);
        }
        return object != null && object.persisted ? object : null;
    }

    @Override
    public Response handle(Request request) throws Exception {
        if (request.method.equals("PUT") && request.rest.startsWith("storage/objects/")) return upload(request);
        if (!request.method.equals("POST")) return null;
        String user = request.header("X-Abacus-UserId");
        if (user == null) user = "";
        switch (request.rest) {
            case "storage/upload_token": {
                String md5 = request.param("md5sum");
                String mime = request.param("mime");
                if (md5 == null || mime == null) return Response.error(400, "invalid_request", "md5sum and mime are needed");
                Tokens.Token token = tokens.issue("signing", "upload", user, 3600, null);
                StoredObject object = new StoredObject(user, request.param("name"), mime, md5, token.value);
                objects.put(object.id, object);
                return Response.json(reference(object.id, BASE + "storage/objects/" + object.id + "?token=" + OpenId.encode(token.value)));
            }
            case "storage/persist": {
                StoredObject object = owned(request.param("id"), user);
                if (object == null || object.bytes == null) return Response.error(404, "not_found", "nothing uploaded as " + request.param("id"));
                object.persisted = true;
                System.out.println("signing: stored " + object.id + " (" + object.name + ", " + object.mime + ", " + object.bytes.length
                        + " bytes" + (object.timestamp != null ? ", time-stamped " + object.timestamp : "") + ") for " + user);
                return Response.json(reference(object.id, BASE + "storage/objects/" + object.id));
            }
            case "storage/build_pdf": {
                JsonObject specification = request.json().getAsJsonObject();
                Pdf pdf = new Pdf("Receipts");
                if (specification.has("attachments") && !specification.get("attachments").isJsonNull()) {
                    for (JsonElement id : specification.getAsJsonArray("attachments")) {
                        StoredObject file = owned(id.getAsString(), user);
                        if (file == null || !file.persisted) return Response.error(404, "not_found", "no stored file " + id.getAsString());
                        Pdf.Page page = pdf.page().line(file.name + " (" + file.mime + ", " + file.bytes.length + " bytes)");
                        if (file.mime.equals("image/jpeg")) page.jpeg(file.bytes);
                    }
                }
                StoredObject built = made(user, "receipts.pdf", pdf.bytes());
                return Response.json(reference(built.id, null));
            }
            case "signing/timestamp": {
                StoredObject pdf = owned(request.param("id"), user);
                if (pdf == null || pdf.bytes == null || !"application/pdf".equals(pdf.mime)) {
                    return Response.error(404, "not_found", "no PDF " + request.param("id"));
                }
                StoredObject stamped = made(user, pdf.name, pdf.bytes);
                stamped.timestamp = Instant.now().toString();
                return Response.json(reference(stamped.id, null));
            }
            default:
                return null;
        }
    }

    /** PUT of a file to the URL of its upload token; its Content-MD5 must be the MD5 given for the token. */
    private Response upload(Request request) throws Exception {
        StoredObject object = objects.get(request.rest.substring("storage/objects/".length()));
        if (object == null || object.uploadToken == null || tokens.find("signing", "upload", request.param("token")) == null
                || !object.uploadToken.equals(request.param("token"))) {
            return Response.error(401, "unauthorized", "unknown or expired upload token");
        }
        String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(request.body));
        if (!md5.equals(request.header("Content-MD5")) || !md5.equals(object.md5)) {
            return Response.error(400, "bad_digest", "the content's MD5 is " + md5);
        }
        object.bytes = request.body;
        tokens.take("signing", "upload", object.uploadToken);
        return Response.status(200);
    }

    private StoredObject made(String user, String name, byte[] bytes) {
        StoredObject object = new StoredObject(user, name, "application/pdf", null, null);
        object.bytes = bytes;
        objects.put(object.id, object);
        return object;
    }

    private StoredObject owned(String id, String user) {
        StoredObject object = id == null ? null : objects.get(id);
        return object != null && object.user.equals(user) ? object : null;
    }

    private static JsonObject reference(String id, String credentials) {
        JsonObject reference = new JsonObject();
        reference.addProperty("id", id);
        if (credentials != null) reference.addProperty("credentials", credentials);
        return reference;
    }
}

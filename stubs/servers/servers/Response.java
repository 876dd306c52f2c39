// Stand-in for the maker's servers: one HTTP response of the stand-in (status, headers, body).
package servers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Response {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final int status;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final byte[] body;

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.body = body == null ? new byte[0] : body;
        if (contentType != null) headers.put("Content-Type", contentType);
    }

    public static Response json(int status, JsonElement json) {
        return new Response(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Response json(JsonElement json) {
        return json(200, json);
    }

    public static Response text(int status, String contentType, String text) {
        return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response status(int status) {
        return new Response(status, null, null);
    }

    /** A JSON error body {"error": code, "error_description": text}, as OAuth and the APIs answer. */
    public static Response error(int status, String code, String description) {
        com.google.gson.JsonObject error = new com.google.gson.JsonObject();
        error.addProperty("error", code);
        if (description != null) error.addProperty("error_description", description);
        return json(status, error);
    }

    public static Response redirect(String location) {
        return status(302).header("Location", location);
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}

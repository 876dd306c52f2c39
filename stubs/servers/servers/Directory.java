// Stand-in for the maker's directory service (https://localhost:10443/directory/v1, the "mock" environment's
// directory): looks up a verification code (AMID) and answers its gateway URL, client number, description and
// app configurations; 404 for a code it does not know. The app configurations are served below the same base.
package servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

public final class Directory implements Http.Handler {
    /** The seed's "directory": "clients" {AMID: {url, client, description, appConfigs}}, "configurations" {path: {…}}. */
    private final JsonObject seed;

    public Directory(JsonObject seed) {
        this.seed = seed;
    }

    public Directory register(Http http) {
        http.route("localhost:10443", "/directory/v1/", this);
        return this;
    }

    @Override
    public Response handle(Request request) {
        if (!request.method.equals("GET")) return null;
        if (request.rest.startsWith("clients/")) {
            String amid = java.net.URLDecoder.decode(request.rest.substring("clients/".length()), java.nio.charset.StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> client : seed.getAsJsonObject("clients").entrySet()) {
                if (client.getKey().equalsIgnoreCase(amid.trim())) return Response.json(client.getValue());
            }
            return Response.error(404, "not_found", "unknown client " + amid.toUpperCase(Locale.ROOT));
        }
        JsonElement configuration = seed.getAsJsonObject("configurations").get(request.rest);
        return configuration == null ? null : Response.json(configuration);
    }
}

// Stand-in for the maker's ERP gateway of an account (the URL its directory entry gives, here
// https://localhost:10443/gw/): its OpenID sign-in (with the pad_access_token of a refresh, the onboarding grant),
// API discovery, and the PAD endpoint's init and close, which open and end sessions with the seeded features and
// self-service functions. The clik and proj-employee APIs below it are in Clik.java and ProjEmployee.java.
package servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Map;

public final class Gateway {
    /** The gateway's sign-in: the generic realm with its issuer at the gateway's URL. */
    public static final class SignIn extends OpenId {
        SignIn(Tokens tokens, String issuer, JsonObject seed) {
            super(tokens, issuer, seed);
        }

        /** A refresh also answers the token for the PAD init ({@code hmac}) and that PAD calls carry the bearer. */
        @Override
        protected void extra(JsonObject answer, String user, Map<String, String> data, String grant) {
            if (!grant.equals("refresh_token")) return;
            answer.addProperty("pad_access_token", tokens.issue(issuer, "pad", user, 300, data).value);
            answer.addProperty("pad_bearer_auth", "true");
        }

        /** The userinfo claims: the seed's user less its password and onboarding secret. */
        @Override
        public JsonObject user(String sub) {
            JsonObject user = super.user(sub);
            user.remove("onboardingSecret");
            return user;
        }

        /** The onboarding link's secret (the seeded user's "onboardingSecret") for the user's tokens. */
        @Override
        protected Response otherGrant(String grant, Map<String, String> form) throws Exception {
            if (!grant.equals("tag:abacus.ch,2018:oauth/grant_type/onboarding_code")) return super.otherGrant(grant, form);
            String secret = form.get("code");
            for (JsonElement element : seed.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (secret != null && secret.equals(string(user, "onboardingSecret"))) {
                    Map<String, String> data = new java.util.LinkedHashMap<>();
                    data.put("client_id", String.valueOf(form.get("client_id")));
                    data.put("scope", form.getOrDefault("scope", ""));
                    return Response.json(issueTokens(string(user, "sub"), data, grant));
                }
            }
            return Response.error(400, "invalid_grant", "unknown onboarding code");
        }
    }

    public final JsonObject seed;
    /** "localhost:10443" */
    public final String authority;
    /** The gateway's path, with its trailing slash: "/gw/". */
    public final String path;
    public final SignIn signIn;
    public final Pad pad = new Pad();

    public Gateway(Tokens tokens, JsonObject seed) {
        this.seed = seed;
        URI url = URI.create(seed.get("url").getAsString());
        authority = url.getHost() + ":" + url.getPort();
        path = url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/";
        signIn = new SignIn(tokens, url.getScheme() + "://" + authority + path.substring(0, path.length() - 1), seed);
        pad.opening("init", this::init);
        pad.command("close", (session, fields, files) -> {
            pad.close(session.id);
            return Response.json(result("ok"));
        });
    }

    /** Routes the sign-in, discovery and PAD below the gateway's path; {@code extra} adds more APIs by their path. */
    public Gateway register(Http http) {
        http.route(authority, path, signIn);
        http.route(authority, path + "pad/", pad);
        http.route(authority, path + "api/discovery/v1/", request ->
                request.method.equals("GET") && request.rest.equals("apis") ? Response.json(seed.get("apis")) : null);
        return this;
    }

    /** The signed-in user of a request's bearer token, or null (answer 401). */
    public Tokens.Token authorized(Request request) {
        return signIn.authorized(request);
    }

    /**
     * PAD init: the client number of the gateway's AMID and either the pad_access_token of a refresh as {@code hmac}
     * (single use) or the seeded user's name and password. Refused with the headers the app reads.
     */
    private Response init(Pad.Session none, Map<String, String> fields, Map<String, Request.Part> files) {
        if (!seed.get("amid").getAsString().equalsIgnoreCase(String.valueOf(fields.get("amid")))) {
            return refused("InvalidAmId", "amid");
        }
        if (!seed.get("client").getAsString().equals(fields.get("client"))) return refused("UserHasNoMandant", "mandant");
        String user = null;
        if (fields.get("hmac") != null) {
            Tokens.Token token = signIn.tokens.take(signIn.issuer, "pad", fields.get("hmac"));
            if (token != null) user = token.user;
        } else if (fields.get("user") != null) {
            JsonObject found = signIn.findUser(fields.get("user"));
            if (fields.get("user").equals(OpenId.string(found, "username")) && String.valueOf(fields.get("password")).equals(OpenId.string(found, "password"))) {
                user = OpenId.string(found, "sub");
            }
        } else {
            return refused("MissingCredentials", "credentials");
        }
        if (user == null) return refused("InvalidCredentials", "credentials");
        Pad.Session session = pad.open(user, fields.get("client"));
        JsonObject answer = result("granted");
        answer.addProperty("session", session.id);
        answer.addProperty("userid", user);
        answer.add("features", seed.get("features"));
        answer.add("selfService", seed.get("selfService"));
        return Response.json(answer);
    }

    private static Response refused(String reason, String error) {
        return Response.json(result(error)).header("X-Server-Error", error).header("X-Server-Error-Reason", reason);
    }

    static JsonObject result(String result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        return answer;
    }
}

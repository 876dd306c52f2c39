// Stand-in for the maker's servers: an OpenID Connect sign-in (one realm: its configuration, the authorization
// endpoint, which approves the seeded user and redirects with a code and the state, the token endpoint with the
// authorization code (PKCE S256) and refresh grants, and userinfo). The ERP gateway, DeepBox and the invoicing
// account each have one; a server adds its own grants and token fields by overriding the hooks.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

public class OpenId implements Http.Handler {
    protected final Tokens tokens;
    /** The issuer URL (no trailing slash); its endpoints are below it. */
    public final String issuer;
    /** The realm's seed: "users" [{sub, username, password, email, name, …}], "accessTokenSeconds", "scopes",
     *  "refreshTokensReusable" (a refresh token stays valid after use, till it expires). */
    protected final JsonObject seed;

    public OpenId(Tokens tokens, String issuer, JsonObject seed) {
        this.tokens = tokens;
        this.issuer = issuer;
        this.seed = seed;
    }

    public String authorizationEndpoint() {
        return issuer + "/protocol/openid-connect/auth";
    }

    public String tokenEndpoint() {
        return issuer + "/protocol/openid-connect/token";
    }

    public String userinfoEndpoint() {
        return issuer + "/protocol/openid-connect/userinfo";
    }

    /** Routes the realm's paths (below the issuer's path) on {@code authority}. */
    public OpenId register(Http http, String authority) {
        http.route(authority, java.net.URI.create(issuer).getPath() + "/", this);
        return this;
    }

    @Override
    public Response handle(Request request) throws Exception {
        switch (request.rest) {
            case ".well-known/openid-configuration":
                return Response.json(configuration());
            case "protocol/openid-connect/auth":
                return authorize(request.query);
            case "protocol/openid-connect/token":
                return token(request.form());
            case "protocol/openid-connect/userinfo":
                Tokens.Token access = authorized(request);
                return access == null ? Response.error(401, "invalid_token", "unknown or expired token") : Response.json(user(access.user));
            default:
                return null;
        }
    }

    protected JsonObject configuration() {
        JsonObject configuration = new JsonObject();
        configuration.addProperty("issuer", issuer);
        configuration.addProperty("authorization_endpoint", authorizationEndpoint());
        configuration.addProperty("token_endpoint", tokenEndpoint());
        configuration.addProperty("userinfo_endpoint", userinfoEndpoint());
        configuration.add("scopes_supported", seed.has("scopes") ? seed.get("scopes") : array("openid", "offline_access"));
        configuration.add("response_types_supported", array("code"));
        configuration.add("grant_types_supported", array("authorization_code", "refresh_token"));
        configuration.add("code_challenge_methods_supported", array("S256"));
        return configuration;
    }

    /** The browser's step: the seeded user (by login_hint, else the first) approves; back to the redirect URI. */
    protected Response authorize(Map<String, String> query) {
        String redirect = query.get("redirect_uri");
        if (redirect == null || !"code".equals(query.get("response_type"))) {
            return Response.error(400, "invalid_request", "response_type=code and redirect_uri are needed");
        }
        JsonObject user = findUser(query.get("login_hint"));
        Map<String, String> data = new java.util.LinkedHashMap<>();
        data.put("redirect_uri", redirect);
        data.put("client_id", String.valueOf(query.get("client_id")));
        data.put("scope", String.valueOf(query.getOrDefault("scope", "")));
        if (query.get("code_challenge") != null) data.put("code_challenge", query.get("code_challenge"));
        Tokens.Token code = tokens.issue(issuer, "code", user.get("sub").getAsString(), 120, data);
        String state = query.get("state");
        return Response.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(code.value)
                + (state == null ? "" : "&state=" + encode(state)));
    }

    protected Response token(Map<String, String> form) throws Exception {
        String grant = String.valueOf(form.get("grant_type"));
        Tokens.Token granted;
        if (grant.equals("authorization_code")) {
            granted = tokens.take(issuer, "code", form.get("code"));
            if (granted == null) return Response.error(400, "invalid_grant", "unknown or expired code");
            String challenge = granted.data.get("code_challenge");
            if (challenge != null && !challenge.equals(s256(form.get("code_verifier")))) {
                return Response.error(400, "invalid_grant", "the code verifier does not match the challenge");
            }
        } else if (grant.equals("refresh_token")) {
            boolean reusable = seed.has("refreshTokensReusable") && seed.get("refreshTokensReusable").getAsBoolean();
            granted = reusable ? tokens.find(issuer, "refresh", form.get("refresh_token")) : tokens.take(issuer, "refresh", form.get("refresh_token"));
            if (granted == null) return Response.error(400, "invalid_grant", "unknown or expired refresh token");
        } else {
            return otherGrant(grant, form);
        }
        return Response.json(issueTokens(granted.user, granted.data, grant));
    }

    /** A grant this realm adds; none by default. */
    protected Response otherGrant(String grant, Map<String, String> form) throws Exception {
        return Response.error(400, "unsupported_grant_type", grant);
    }

    /** New access, refresh and id tokens for {@code user}; {@link #extra} adds a server's own fields. */
    protected JsonObject issueTokens(String user, Map<String, String> data, String grant) {
        long seconds = seed.has("accessTokenSeconds") ? seed.get("accessTokenSeconds").getAsLong() : 300;
        Tokens.Token access = tokens.issue(issuer, "access", user, seconds, data);
        Tokens.Token refresh = tokens.issue(issuer, "refresh", user, 30L * 24 * 3600, data);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access.value);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", seconds);
        answer.addProperty("refresh_token", refresh.value);
        answer.addProperty("refresh_expires_in", refresh.secondsLeft());
        answer.addProperty("scope", data.getOrDefault("scope", ""));
        answer.addProperty("id_token", idToken(user, data.get("client_id")));
        extra(answer, user, data, grant);
        return answer;
    }

    protected void extra(JsonObject answer, String user, Map<String, String> data, String grant) {
    }

    /** The access token of the request's bearer header, or null for an unknown or expired one (answer 401). */
    public Tokens.Token authorized(Request request) {
        return tokens.find(issuer, "access", request.bearer());
    }

    public JsonObject findUser(String name) {
        JsonArray users = seed.getAsJsonArray("users");
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (name != null && (name.equals(string(user, "username")) || name.equals(string(user, "email")) || name.equals(string(user, "sub")))) {
                return user;
            }
        }
        return users.get(0).getAsJsonObject();
    }

    /** The userinfo claims of a user: its seed entry less its password. */
    public JsonObject user(String sub) {
        JsonObject user = findUser(sub).deepCopy();
        user.remove("password");
        return user;
    }

    /** An unsigned JWT (alg none) with the user's claims. */
    protected String idToken(String sub, String audience) {
        JsonObject claims = user(sub);
        claims.addProperty("iss", issuer);
        claims.addProperty("aud", audience);
        long now = System.currentTimeMillis() / 1000;
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    static String s256(String verifier) throws Exception {
        if (verifier == null) return null;
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }

    public static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) array.add(value);
        return array;
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}

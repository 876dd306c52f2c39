// Stand-in for the maker's servers: the tokens and codes that the stand-in's sign-ins issue, made at random, kept
// in memory with their expiry, and checked on every call.
package servers;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Tokens {
    public static final class Token {
        public final String value;
        public final String realm;
        public final String kind;
        public final String user;
        public final long expires;
        /** What the token carries besides its user: a code's redirect URI and challenge, a client, a scope. */
        public final Map<String, String> data;

        Token(String value, String realm, String kind, String user, long expires, Map<String, String> data) {
            this.value = value;
            this.realm = realm;
            this.kind = kind;
            this.user = user;
            this.expires = expires;
            this.data = data;
        }

        public long secondsLeft() {
            return Math.max(0, (expires - System.currentTimeMillis()) / 1000);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();

    public static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** A new token of {@code kind} ("access", "refresh", "code", …) in {@code realm}, valid for {@code seconds}. */
    public Token issue(String realm, String kind, String user, long seconds, Map<String, String> data) {
        Token token = new Token(random(), realm, kind, user, System.currentTimeMillis() + seconds * 1000,
                data == null ? new LinkedHashMap<>() : new LinkedHashMap<>(data));
        tokens.put(token.value, token);
        return token;
    }

    /** The valid token of that realm and kind, or null for an unknown or expired one. */
    public Token find(String realm, String kind, String value) {
        Token token = value == null ? null : tokens.get(value);
        if (token == null || !token.realm.equals(realm) || !token.kind.equals(kind)) return null;
        if (token.expires < System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return token;
    }

    /** As {@link #find}, and the token is spent (a code, a rotated refresh token). */
    public Token take(String realm, String kind, String value) {
        Token token = find(realm, kind, value);
        if (token != null) tokens.remove(value);
        return token;
    }
}

// Stand-in for the maker's servers: the PAD endpoint of the ERP gateway (POST {gw}pad/, a form, or multipart when
// files go with it). Keeps the sessions that `init` opens and hands each command to the server part that adds it;
// a command with an unknown session is answered with the header X-Server-Error-Message: session_invalid.
package servers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Pad implements Http.Handler {
    public interface Command {
        /** Answers one command; {@code session} is null for the commands that open one. */
        Response run(Session session, Map<String, String> fields, Map<String, Request.Part> files) throws Exception;
    }

    public static final class Session {
        public final String id = Tokens.random();
        public final String user;
        public final String mandant;

        Session(String user, String mandant) {
            this.user = user;
            this.mandant = mandant;
        }
    }

    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Map<String, Command> opening = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** Adds a command that runs in an open session. */
    public void command(String name, Command command) {
        commands.put(name, command);
    }

    /** Adds a command that needs no session (init). */
    public void opening(String name, Command command) {
        opening.put(name, command);
    }

    public Session open(String user, String mandant) {
        Session session = new Session(user, mandant);
        sessions.put(session.id, session);
        return session;
    }

    public void close(String id) {
        if (id != null) sessions.remove(id);
    }

    @Override
    public Response handle(Request request) throws Exception {
        if (!request.method.equals("POST")) return null;
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, Request.Part> files = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            for (Request.Part part : request.parts().values()) {
                if (part.filename == null) fields.put(part.name, part.text());
                else files.put(part.name, part);
            }
        } else {
            // a field sent more than once (ess-browse-dossier's storageid) holds its values one a line
            for (String pair : request.text().split("&")) {
                if (pair.isEmpty()) continue;
                String[] field = pair.split("=", 2);
                fields.merge(java.net.URLDecoder.decode(field[0], java.nio.charset.StandardCharsets.UTF_8),
                        field.length < 2 ? "" : java.net.URLDecoder.decode(field[1], java.nio.charset.StandardCharsets.UTF_8), (a, b) -> a + "\n" + b);
            }
        }
        String name = String.valueOf(fields.get("command"));
        System.out.println("  PAD " + name + (fields.get("handler") == null ? "" : " (" + fields.get("handler") + ")"));
        if (opening.containsKey(name)) return opening.get(name).run(null, fields, files);
        Command command = commands.get(name);
        if (command == null) return Response.error(400, "unknown_command", name);
        Session session = fields.get("session") == null ? null : sessions.get(fields.get("session"));
        // the app reads "credentials" from a JSON answer's result and session_invalid from the header of a byte answer
        if (session == null) return Response.text(200, "application/json", "{\"result\":\"credentials\"}").header("X-Server-Error-Message", "session_invalid");
        return command.run(session, fields, files);
    }
}

// Stand-in for the maker's servers: the inbox of the ERP gateway's PAD endpoint. The user's address book and
// configuration (list-categories), the messages and tasks of the signed-in user with their attachments
// (receive-message-list, receive-attachment, receive-attachment-json) and the answers the app sends from its
// outboxes (outbox-command, handlers messagingresponse and approvalresponse): a new message, reply or forward becomes
// a message of the store, accept/reject/complete/delete change a task's state, touch marks an item read, and
// request-visum and reply-approval are recorded on their item. Seeded from seed.json "pad" (addresses, messages,
// tasks); the user of a session is the address whose "user" is the session's user (the sign-in's sub).
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PadInbox {
    /** The date format of the PAD answers. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
    }

    private final JsonObject seed;
    /** Messages and tasks of all users, as seeded and as posted: the seed's fields and the server's own state. */
    private final List<JsonObject> items = new CopyOnWriteArrayList<>();

    public PadInbox(JsonObject seed) {
        this.seed = seed;
        for (String list : new String[] {"messages", "tasks"}) {
            for (JsonElement item : seed.getAsJsonArray(list)) {
                JsonObject copy = item.getAsJsonObject().deepCopy();
                copy.addProperty("type", list.equals("messages") ? "Message" : "Task");
                items.add(copy);
            }
        }
    }

    public PadInbox register(Pad pad) {
        pad.command("list-categories", (session, fields, files) -> {
            JsonObject properties = new JsonObject();
            properties.add("me", address(me(session)));
            JsonArray addresses = new JsonArray();
            for (JsonElement address : seed.getAsJsonArray("addresses")) addresses.add(address(address.getAsJsonObject().get("guid").getAsString()));
            properties.add("recipientAddresses", addresses);
            properties.add("handlerEssActive", seed.get("handlerEssActive"));
            JsonObject answer = ok();
            answer.add("configurationProperties", properties);
            return Response.json(answer);
        });
        pad.command("receive-message-list", (session, fields, files) -> {
            String me = me(session);
            JsonArray list = new JsonArray();
            for (JsonObject item : items) {
                if (item.get("type").getAsString().equals(fields.get("type")) && visible(item, me)) list.add(view(item, me, session));
            }
            JsonObject answer = ok();
            answer.add("items", list);
            return Response.json(answer);
        });
        pad.command("receive-attachment", (session, fields, files) -> attachment(session, fields, "application/octet-stream"));
        pad.command("receive-attachment-json", (session, fields, files) -> attachment(session, fields, "application/json"));
        return this;
    }

    /** outbox-command of the handlers messagingresponse and approvalresponse: what the user did with an item. */
    public Response outbox(Pad.Session session, Map<String, String> fields, Map<String, Request.Part> files) {
        JsonObject data = JsonParser.parseString(String.valueOf(fields.get("data"))).getAsJsonObject();
        String command = OpenId.string(data, "command");
        String me = me(session);
        JsonObject reference = data.has("reference") && !data.get("reference").isJsonNull() ? find(data.get("reference").getAsString()) : null;
        switch (String.valueOf(command)) {
            case "new-message":
            case "reply":
            case "forward":
            case "new-task":
                if (!command.equals("new-message") && !command.equals("new-task") && reference == null) return refused("unknown_item");
                JsonObject item = new JsonObject();
                String id = OpenId.string(data, "item");
                item.addProperty("id", id != null && find(id) == null ? id : Tokens.random());
                item.addProperty("type", command.equals("new-task") ? "Task" : "Message");
                item.addProperty("subject", OpenId.string(data, "subject"));
                item.addProperty("body", OpenId.string(data, "body"));
                item.addProperty("date", now());
                if (command.equals("new-task")) {
                    item.add("startDate", data.get("startDate"));
                    item.add("dueDate", data.get("dueDate"));
                    item.addProperty("allowAccept", true);
                    item.addProperty("allowReject", true);
                    item.addProperty("allowComplete", true);
                }
                item.addProperty("allowReply", !Boolean.FALSE.equals(bool(data, "allowReply")));
                item.addProperty("allowForward", true);
                item.addProperty("allowDelete", true);
                item.addProperty("from", me);
                item.add("recipients", data.has("recipients") ? data.get("recipients") : new JsonArray());
                if (reference != null) item.addProperty("reference", reference.get("id").getAsString());
                JsonArray attachments = new JsonArray();
                if (data.has("attachments")) {
                    for (JsonElement element : data.getAsJsonArray("attachments")) {
                        JsonObject posted = element.getAsJsonObject();
                        Request.Part part = files.get(OpenId.string(posted, "uuid"));
                        if (part == null) return refused("missing_attachment");
                        JsonObject attachment = new JsonObject();
                        String name = OpenId.string(posted, "name");
                        attachment.addProperty("name", name);
                        attachment.addProperty("objectType", objectType(name));
                        attachment.addProperty("base64", Base64.getEncoder().encodeToString(part.bytes));
                        attachments.add(attachment);
                    }
                }
                item.add("attachments", attachments);
                JsonArray readBy = new JsonArray();
                readBy.add(me);
                item.add("readBy", readBy);
                items.add(item);
                if (reference != null) record(reference, me, command, data);
                return Response.json(ok());
            case "accept":
            case "reject":
            case "complete":
            case "request-visum":
            case "reply-approval":
                if (reference == null) return refused("unknown_item");
                record(reference, me, command, data);
                reference.addProperty("state", command.equals("accept") ? "Accepted" : command.equals("reject") ? "Rejected" : "Completed");
                return Response.json(ok());
            case "delete":
                if (reference == null) return refused("unknown_item");
                mark(reference, "deletedFor", me);
                record(reference, me, command, data);
                return Response.json(ok());
            case "touch":
                if (reference == null) return refused("unknown_item");
                mark(reference, "readBy", me);
                return Response.json(ok());
            default:
                return refused("unknown_command");
        }
    }

    private Response attachment(Pad.Session session, Map<String, String> fields, String contentType) {
        JsonObject item = find(fields.get("id"));
        if (item == null || !visible(item, me(session))) return refused("unknown_item");
        int index = Integer.parseInt(String.valueOf(fields.get("index")));
        JsonArray attachments = item.getAsJsonArray("attachments");
        if (attachments == null || index < 0 || index >= attachments.size()) return refused("unknown_attachment");
        JsonObject attachment = attachments.get(index).getAsJsonObject();
        byte[] content;
        if (attachment.has("data")) content = Response.GSON.toJson(attachment.get("data")).getBytes(StandardCharsets.UTF_8);
        else if (attachment.has("base64")) content = Base64.getDecoder().decode(attachment.get("base64").getAsString());
        else content = pdf(OpenId.string(attachment, "name"), OpenId.string(attachment, "text"));
        return new Response(200, contentType, content);
    }

    /** A message is seen by its sender and its recipients, a task by its recipients while it is open; not once deleted. */
    private static boolean visible(JsonObject item, String me) {
        if (has(item, "deletedFor", me)) return false;
        if (item.get("type").getAsString().equals("Task")) return has(item, "recipients", me) && !item.has("state");
        return me.equals(OpenId.string(item, "from")) || has(item, "recipients", me);
    }

    /** The item as receive-message-list lists it (MessagingItem). */
    private JsonObject view(JsonObject item, String me, Pad.Session session) {
        JsonObject view = new JsonObject();
        for (String name : new String[] {"id", "type", "subject", "body", "date", "startDate", "dueDate", "priority", "command"}) {
            if (item.has(name)) view.add(name, item.get(name));
        }
        view.addProperty("mandant", Integer.valueOf(session.mandant));
        boolean unread = !has(item, "readBy", me);
        view.addProperty("unread", unread);
        if (item.get("type").getAsString().equals("Task")) view.addProperty("state", unread ? "UnreadAssigned" : "ReadAssigned");
        for (String name : new String[] {"allowReply", "allowDelete", "allowAccept", "allowReject", "allowComplete", "allowForward"}) {
            view.addProperty(name, Boolean.TRUE.equals(bool(item, name)));
        }
        view.add("from", address(OpenId.string(item, "from")));
        JsonArray recipients = new JsonArray();
        for (JsonElement guid : item.getAsJsonArray("recipients")) recipients.add(address(guid.getAsString()));
        view.add("recipients", recipients);
        JsonArray attachments = new JsonArray();
        JsonArray stored = item.getAsJsonArray("attachments");
        for (int i = 0; stored != null && i < stored.size(); i++) {
            JsonObject attachment = new JsonObject();
            attachment.addProperty("index", i);
            attachment.addProperty("name", OpenId.string(stored.get(i).getAsJsonObject(), "name"));
            attachment.addProperty("objectType", OpenId.string(stored.get(i).getAsJsonObject(), "objectType"));
            attachments.add(attachment);
        }
        view.add("attachments", attachments);
        return view;
    }

    /** The guid of the session user's address. */
    String me(Pad.Session session) {
        for (JsonElement address : seed.getAsJsonArray("addresses")) {
            if (session.user.equals(OpenId.string(address.getAsJsonObject(), "user"))) return address.getAsJsonObject().get("guid").getAsString();
        }
        return session.user;
    }

    /** An address of the address book (AddressItem), or one that names just its guid. */
    JsonObject address(String guid) {
        JsonObject address = new JsonObject();
        address.addProperty("guid", guid);
        for (JsonElement element : seed.getAsJsonArray("addresses")) {
            JsonObject known = element.getAsJsonObject();
            if (known.get("guid").getAsString().equals(guid)) {
                address.add("name", known.get("name"));
                address.add("fullName", known.get("fullName"));
            }
        }
        if (!address.has("fullName")) address.addProperty("fullName", guid);
        return address;
    }

    private JsonObject find(String id) {
        for (JsonObject item : items) if (item.get("id").getAsString().equals(id)) return item;
        return null;
    }

    /** Keeps what the user answered on the item: the command, the operation chosen, the text and when. */
    private static void record(JsonObject item, String me, String command, JsonObject data) {
        if (!item.has("answers")) item.add("answers", new JsonArray());
        JsonObject answer = new JsonObject();
        answer.addProperty("by", me);
        answer.addProperty("command", command);
        answer.add("operation", data.get("operation"));
        answer.add("text", data.get("body"));
        answer.add("recipients", data.get("recipients"));
        answer.addProperty("date", now());
        item.getAsJsonArray("answers").add(answer);
        System.out.println("pad inbox: " + command + " on " + item.get("id").getAsString() + " by " + me + ": " + answer);
    }

    private static void mark(JsonObject item, String list, String guid) {
        if (!item.has(list)) item.add(list, new JsonArray());
        if (!has(item, list, guid)) item.getAsJsonArray(list).add(guid);
    }

    private static boolean has(JsonObject item, String list, String guid) {
        JsonArray values = item.getAsJsonArray(list);
        if (values == null) return false;
        for (JsonElement value : values) if (value.getAsString().equals(guid)) return true;
        return false;
    }

    private static Boolean bool(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsBoolean();
    }

    private static String objectType(String name) {
        String lower = String.valueOf(name).toLowerCase(java.util.Locale.ROOT);
        if (lower.endsWith(".pdf")) return "PDF";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "JPEG";
        if (lower.endsWith(".png")) return "PNG";
        if (lower.endsWith(".tif") || lower.endsWith(".tiff")) return "TIF";
        return "File";
    }

    /** A document the stand-in hands out (an attachment, a dossier document, a step, a report): a PDF of its title and text. */
    static byte[] pdf(String title, String text) {
        Pdf pdf = new Pdf(title);
        Pdf.Page page = pdf.page().line(String.valueOf(title)).line("");
        for (String line : String.valueOf(text == null ? "" : text).split("\n")) page.line(line);
        return pdf.bytes();
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "ok");
        return answer;
    }

    /** A refused command: the app reads the X-Server-Error-Message header as a failed request. */
    static Response refused(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", error);
        return Response.json(answer).header("X-Server-Error-Message", error);
    }
}

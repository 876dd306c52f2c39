// Stand-in for the DeepBox document service: its sign-in (an OpenID realm, plain HTTP on port 4002 at
// /auth/realms/sso) and its API below /api/v1/. One node tree in memory, seeded from the "deepbox" section of
// seed.json: deep boxes hold boxes, a box holds the areas "files", "queue" and "trash", and those hold folders and
// files. Uploads keep their bytes and downloads return them; rename, move, delete (to the trash, or for good),
// revert, comments, shares, links and search read or change the tree. Every API call needs a valid access token of
// the realm (401 otherwise).
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class DeepBox implements Http.Handler {
    private static final String TICKETS = "deepbox-api";

    /** A node of the tree: a deep box, a box, an area of a box, a folder or a file. */
    private static final class Node {
        final String id = UUID.randomUUID().toString();
        String name;
        /** "deepBox", "box", "folder" (areas too) or "file". */
        final String type;
        Node parent;
        final List<Node> children = new ArrayList<>();
        String mimeType;
        byte[] bytes;
        String documentType;
        String owner;
        String created;
        String modified;
        /** When and by whom the node was last used (made, or its file downloaded). */
        String accessed;
        String accessedBy;
        String companyId;
        /** The parent a node in the trash had before. */
        Node trashedFrom;
        final List<JsonObject> comments = new ArrayList<>();
        final List<JsonObject> shares = new ArrayList<>();

        Node(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private final OpenId sso;
    private final Tokens tokens;
    private final JsonObject seed;
    private final String apiUrl;
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final List<Node> deepBoxes = new ArrayList<>();

    public DeepBox(Tokens tokens, JsonObject seed) {
        this.tokens = tokens;
        this.seed = seed;
        this.sso = new OpenId(tokens, seed.get("issuer").getAsString(), seed);
        this.apiUrl = seed.get("apiUrl").getAsString();
        String owner = sso.findUser(null).get("sub").getAsString();
        for (JsonElement deepBox : seed.getAsJsonArray("deepBoxes")) {
            JsonObject deepBoxSeed = deepBox.getAsJsonObject();
            Node node = add(new Node("deepBox", deepBoxSeed.get("name").getAsString()), null, owner);
            node.companyId = OpenId.string(deepBoxSeed, "companyId");
            deepBoxes.add(node);
            for (JsonElement box : deepBoxSeed.getAsJsonArray("boxes")) {
                JsonObject boxSeed = box.getAsJsonObject();
                Node boxNode = newBox(node, boxSeed.get("name").getAsString(), owner);
                for (String area : new String[] {"files", "queue"}) {
                    if (boxSeed.has(area)) seedChildren(area(boxNode, area), boxSeed.getAsJsonArray(area), owner);
                }
            }
        }
    }

    /** Routes the sign-in and the API on {@code authority} ("localhost:4002"). */
    public DeepBox register(Http http, String authority) {
        sso.register(http, authority);
        http.route(authority, java.net.URI.create(apiUrl).getPath(), this);
        return this;
    }

    private void seedChildren(Node parent, JsonArray entries, String owner) {
        for (JsonElement entry : entries) {
            JsonObject entrySeed = entry.getAsJsonObject();
            if (entrySeed.has("children")) {
                seedChildren(add(new Node("folder", entrySeed.get("name").getAsString()), parent, owner), entrySeed.getAsJsonArray("children"), owner);
            } else {
                Node file = add(new Node("file", entrySeed.get("name").getAsString()), parent, owner);
                file.mimeType = OpenId.string(entrySeed, "mimeType");
                file.bytes = OpenId.string(entrySeed, "text").getBytes(StandardCharsets.UTF_8);
                file.documentType = OpenId.string(entrySeed, "documentType");
            }
        }
    }

    private Node add(Node node, Node parent, String owner) {
        node.owner = owner;
        node.created = node.modified = node.accessed = now();
        node.accessedBy = owner;
        node.parent = parent;
        if (parent != null) parent.children.add(node);
        nodes.put(node.id, node);
        return node;
    }

    private Node newBox(Node deepBox, String name, String owner) {
        Node box = add(new Node("box", name), deepBox, owner);
        for (String area : new String[] {"files", "queue", "trash"}) add(new Node("folder", area), box, owner);
        return box;
    }

    private static Node area(Node box, String name) {
        for (Node child : box.children) if (child.name.equals(name) && child.parent == box) return child;
        return null;
    }

    /** The box a node lies in (null for a deep box), and the area ("files", "queue", "trash") below it. */
    private static Node boxOf(Node node) {
        for (Node n = node; n != null; n = n.parent) if (n.type.equals("box")) return n;
        return null;
    }

    private static Node areaOf(Node node) {
        for (Node n = node; n != null && n.parent != null; n = n.parent) if (n.parent.type.equals("box")) return n;
        return null;
    }

    private static boolean inTrash(Node node) {
        Node area = areaOf(node);
        return area != null && area.name.equals("trash");
    }

    private void remove(Node node) {
        if (node.parent != null) node.parent.children.remove(node);
        node.parent = null;
        List<Node> all = new ArrayList<>();
        collect(node, all);
        for (Node n : all) nodes.remove(n.id);
    }

    private static void collect(Node node, List<Node> into) {
        into.add(node);
        for (Node child : node.children) collect(child, into);
    }

    private static void moveTo(Node node, Node parent) {
        if (node.parent != null) node.parent.children.remove(node);
        node.parent = parent;
        parent.children.add(node);
        node.modified = now();
    }

    @Override
    public synchronized Response handle(Request request) throws Exception {
        String[] segments = request.rest.split("/");
        String method = request.method;
        // A download link (thumbnail URL, share link) carries its own ticket instead of a bearer token.
        if (segments.length == 3 && segments[0].equals("nodes") && segments[2].equals("download") && request.param("ticket") != null) {
            Tokens.Token ticket = tokens.find(TICKETS, "ticket", request.param("ticket"));
            if (ticket == null || !segments[1].equals(ticket.data.get("nodeId"))) return Response.error(401, "invalid_token", "unknown or expired link");
            return download(nodes.get(segments[1]), ticket.user);
        }
        Tokens.Token access = sso.authorized(request);
        if (access == null) return Response.error(401, "invalid_token", "unknown or expired token").header("WWW-Authenticate", "Bearer");
        String me = access.user;
        if (request.rest.equals("users/me") && method.equals("GET")) return Response.json(me(me));
        if (request.rest.equals("analysis/document_types") && method.equals("GET")) return Response.json(seed.get("documentTypes"));
        if (request.rest.equals("search") && method.equals("GET")) return search(request, me);
        if (segments[0].equals("deepBoxes")) return deepBoxes(request, segments, me);
        if (segments[0].equals("nodes") && segments.length >= 2) {
            Node node = nodes.get(segments[1]);
            if (node == null) return notFound(segments[1]);
            return nodeCall(request, node, segments, me);
        }
        return null;
    }

    private Response deepBoxes(Request request, String[] segments, String me) {
        String method = request.method;
        if (segments.length == 1 && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (Node d : sorted(deepBoxes, request.param("order"))) list.add(deepBoxJson(d));
            return Response.json(page("deepBoxes", list, request));
        }
        Node deepBox = segments.length > 1 ? nodes.get(segments[1]) : null;
        if (deepBox == null || !deepBox.type.equals("deepBox")) return notFound(segments.length > 1 ? segments[1] : "");
        if (segments.length == 3 && segments[2].equals("boxes")) {
            if (method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (Node b : sorted(deepBox.children, request.param("order"))) list.add(boxJson(b));
                return Response.json(page("boxes", list, request));
            }
            if (method.equals("POST")) {
                String name = request.param("name");
                if (name == null || name.isBlank()) return Response.error(400, "invalid_request", "a box needs a name");
                return Response.json(201, boxJson(newBox(deepBox, name, me)));
            }
            return null;
        }
        Node box = segments.length > 3 ? nodes.get(segments[3]) : null;
        if (box == null || box.parent != deepBox) return notFound(segments.length > 3 ? segments[3] : "");
        if (segments.length == 4) {
            if (method.equals("PUT")) {
                String name = OpenId.string(request.json().getAsJsonObject(), "name");
                if (name == null || name.isBlank()) return Response.error(400, "invalid_request", "a box needs a name");
                box.name = name;
                box.modified = now();
                return Response.status(204);
            }
            if (method.equals("DELETE")) {
                remove(box);
                return Response.status(204);
            }
            return null;
        }
        String areaName = segments[4];
        if (areaName.equals("shares") && segments.length == 5 && method.equals("GET")) {
            List<Node> all = new ArrayList<>();
            collect(box, all);
            JsonArray shares = new JsonArray();
            for (Node n : all) for (JsonObject share : n.shares) shares.add(share);
            return Response.json(shareData(shares));
        }
        Node area = area(box, areaName);
        if (area == null) return null;
        Node target = segments.length > 5 ? nodes.get(segments[5]) : area;
        if (target == null || areaOf(target) != area) return notFound(segments.length > 5 ? segments[5] : "");
        if (method.equals("GET") && segments.length <= 6) return Response.json(content(target, request, me));
        if (method.equals("POST") && segments.length <= 6 && !areaName.equals("trash")) return post(request, target, me);
        return null;
    }

    /** New folders (query "folders", a path each) or uploaded files (multipart, the parts with a file name). */
    private Response post(Request request, Node parent, String me) {
        if (!parent.type.equals("folder")) return Response.error(400, "invalid_request", "not a folder: " + parent.id);
        JsonArray created = new JsonArray();
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Map<String, Request.Part> parts = request.parts();
            Request.Part attributes = parts.get("fileAttributes");
            String documentType = attributes == null ? null : OpenId.string(JsonParser.parseString(attributes.text()).getAsJsonObject(), "documentType");
            for (Request.Part part : parts.values()) {
                if (part.filename == null) continue;
                Node file = add(new Node("file", part.filename), parent, me);
                // The app sends no type, or only its main type ("image/*"): the type follows the file's name then.
                String sent = part.headers.get("content-type");
                String guessed = java.net.URLConnection.guessContentTypeFromName(part.filename);
                file.mimeType = sent != null && !sent.contains("*") ? sent : guessed != null ? guessed : "application/octet-stream";
                file.bytes = part.bytes;
                file.documentType = documentType;
                created.add(nodeJson(file, me));
            }
            if (created.size() == 0) return Response.error(400, "invalid_request", "no file part");
        } else {
            String folders = request.param("folders");
            if (folders == null || folders.isBlank()) return Response.error(400, "invalid_request", "no folders");
            Node at = parent;
            for (String name : folders.split("/")) {
                if (name.isBlank()) continue;
                Node existing = null;
                for (Node child : at.children) if (child.type.equals("folder") && child.name.equals(name)) existing = child;
                at = existing != null ? existing : add(new Node("folder", name), at, me);
                if (existing == null) created.add(nodeJson(at, me));
            }
        }
        parent.modified = now();
        return Response.json(201, created);
    }

    private Response nodeCall(Request request, Node node, String[] segments, String me) throws Exception {
        String method = request.method;
        String action = segments.length > 2 ? segments[2] : "";
        switch (action + " " + method) {
            case " GET":
                return Response.json(content(node, request, me));
            case " PUT": {
                JsonObject update = request.json().getAsJsonObject();
                String name = OpenId.string(update, "name");
                if (name != null && !name.isBlank()) node.name = name;
                String parentId = OpenId.string(update, "parentNodeId");
                if (parentId != null) {
                    Response refused = move(node, parentId);
                    if (refused != null) return refused;
                }
                node.modified = now();
                return Response.status(204);
            }
            case " DELETE":
                if (node.parent == null || !node.type.matches("folder|file") || areaOf(node) == node) {
                    return Response.error(403, "forbidden", "this node cannot be deleted");
                }
                if ("true".equals(request.param("purge")) || inTrash(node)) {
                    remove(node);
                } else {
                    node.trashedFrom = node.parent;
                    moveTo(node, area(boxOf(node), "trash"));
                }
                return Response.status(204);
            case "info GET": {
                JsonObject info = new JsonObject();
                info.add("node", nodeJson(node, me));
                info.add("path", path(node));
                info.add("nodeShareData", shareData(shares(node)));
                info.add("thumbnailUrl", null);
                return Response.json(info);
            }
            case "thumbnailUrl GET":
                if (node.bytes == null || node.mimeType == null || !node.mimeType.startsWith("image/")) return notFound(node.id);
                return Response.text(200, "text/plain; charset=utf-8", ticketUrl(node, 300));
            case "download GET":
                return node.bytes == null ? notFound(node.id) : download(node, me);
            case "move POST": {
                Response refused = move(node, OpenId.string(request.json().getAsJsonObject(), "targetParentNodeId"));
                return refused != null ? refused : Response.status(204);
            }
            case "revert POST": {
                if (!inTrash(node) || node.parent != areaOf(node)) return Response.error(409, "conflict", "not in the trash: " + node.id);
                Node back = node.trashedFrom != null && nodes.containsKey(node.trashedFrom.id) && !inTrash(node.trashedFrom)
                        ? node.trashedFrom : area(boxOf(node), "files");
                node.trashedFrom = null;
                moveTo(node, back);
                return Response.json(path(back));
            }
            case "comments GET": {
                JsonArray list = new JsonArray();
                List<JsonObject> comments = new ArrayList<>(node.comments);
                comments.sort(Comparator.comparing(c -> c.getAsJsonObject("created").get("time").getAsString()));
                if (!"createdTime".equals(request.param("order"))) java.util.Collections.reverse(comments);
                for (JsonObject comment : comments) list.add(commentJson(comment, me));
                return Response.json(page("comments", list, request));
            }
            case "comments POST": {
                String text = request.text();
                if (text.isBlank()) return Response.error(400, "invalid_request", "a comment needs a text");
                JsonObject comment = new JsonObject();
                comment.addProperty("commentId", UUID.randomUUID().toString());
                comment.add("created", timeUser(now(), me, me));
                comment.add("modified", timeUser(now(), me, me));
                comment.addProperty("text", text);
                comment.addProperty("owner", me);
                node.comments.add(comment);
                return Response.json(201, commentJson(comment, me));
            }
            case "comments PUT":
            case "comments DELETE": {
                JsonObject comment = null;
                for (JsonObject c : node.comments) if (segments.length == 4 && c.get("commentId").getAsString().equals(segments[3])) comment = c;
                if (comment == null) return notFound(segments.length == 4 ? segments[3] : "");
                if (method.equals("DELETE")) {
                    node.comments.remove(comment);
                } else {
                    if (request.text().isBlank()) return Response.error(400, "invalid_request", "a comment needs a text");
                    comment.addProperty("text", request.text());
                    comment.add("modified", timeUser(now(), me, me));
                }
                return Response.status(204);
            }
            case "shares GET":
                return Response.json(shareData(shares(node)));
            case "shares POST":
                return share(node, request.json().getAsJsonObject(), me);
            case "link POST":
                if (node.bytes == null) return Response.error(400, "invalid_request", "only a file has a link");
                return Response.text(201, "text/plain; charset=utf-8", ticketUrl(node, 30L * 24 * 3600));
            default:
                return null;
        }
    }

    /** Moves {@code node} below the folder {@code parentId} of the same box; an answer if it is refused. */
    private Response move(Node node, String parentId) {
        Node target = parentId == null ? null : nodes.get(parentId);
        if (target == null) return notFound(String.valueOf(parentId));
        if (!target.type.equals("folder") || inTrash(target) || boxOf(target) != boxOf(node) || areaOf(node) == node) {
            return Response.error(403, "forbidden", "cannot move there");
        }
        for (Node n = target; n != null; n = n.parent) if (n == node) return Response.error(409, "conflict", "a folder cannot go into itself");
        moveTo(node, target);
        return null;
    }

    private Response share(Node node, JsonObject add, String me) {
        JsonObject role = null;
        for (JsonElement r : seed.getAsJsonArray("roles")) {
            if (r.getAsJsonObject().get("roleId").getAsString().equals(OpenId.string(add, "roleId"))) role = r.getAsJsonObject();
        }
        if (role == null) return Response.error(400, "invalid_request", "unknown role");
        List<String> whom = new ArrayList<>();
        for (String list : new String[] {"emails", "users"}) {
            if (add.has(list) && add.get(list).isJsonArray()) for (JsonElement e : add.getAsJsonArray(list)) whom.add(e.getAsString());
        }
        if (whom.isEmpty()) return Response.error(400, "invalid_request", "nobody to share with");
        JsonArray created = new JsonArray();
        for (String who : whom) {
            JsonObject share = new JsonObject();
            share.addProperty("shareId", UUID.randomUUID().toString());
            share.addProperty("displayName", who);
            share.addProperty("email", who.contains("@") ? who : null);
            share.add("role", role.deepCopy());
            JsonObject withUser = new JsonObject();
            withUser.addProperty("displayName", who);
            withUser.addProperty("me", false);
            withUser.addProperty("initials", who.substring(0, Math.min(2, who.length())).toUpperCase(Locale.ROOT));
            withUser.addProperty("hue", Math.abs(who.hashCode()) % 360);
            share.add("withUser", withUser);
            share.add("created", timeUser(now(), me, me));
            JsonObject policy = new JsonObject();
            policy.addProperty("canDelete", true);
            policy.addProperty("canEdit", true);
            share.add("policy", policy);
            JsonObject sharedPath = new JsonObject();
            JsonArray segments = new JsonArray();
            for (JsonElement segment : path(node).getAsJsonArray("segments")) {
                JsonObject sharedSegment = new JsonObject();
                for (String key : new String[] {"nodeId", "name", "mimeType"}) sharedSegment.add(key, segment.getAsJsonObject().get(key));
                segments.add(sharedSegment);
            }
            sharedPath.add("path", segments);
            share.add("sharedPath", sharedPath);
            node.shares.add(share);
            created.add(share);
        }
        return Response.json(201, created);
    }

    private Response search(Request request, String me) {
        Node under = nodes.get(String.valueOf(request.param("parentNodeId")));
        if (under == null) return notFound(String.valueOf(request.param("parentNodeId")));
        String q = String.valueOf(request.param("q")).toLowerCase(Locale.ROOT);
        List<Node> all = new ArrayList<>();
        collect(under, all);
        JsonArray items = new JsonArray();
        for (Node n : all) {
            if (n == under || inTrash(n) || areaOf(n) == n || !n.type.matches("folder|file") || !n.name.toLowerCase(Locale.ROOT).contains(q)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("nodeId", n.id);
            item.addProperty("name", n.name);
            item.addProperty("mimeType", n.mimeType);
            item.addProperty("type", n.type);
            item.add("modified", timeUser(n.modified, n.owner, me));
            item.add("nodePolicy", policy(n));
            item.addProperty("size", n.bytes == null ? null : n.bytes.length);
            item.add("parentPath", path(n.parent));
            items.add(item);
        }
        JsonObject data = page("items", items, request);
        data.remove("size");
        return Response.json(data);
    }

    private Response download(Node node, String user) {
        if (node == null || node.bytes == null) return notFound(node == null ? "" : node.id);
        node.accessed = now();
        node.accessedBy = user;
        return new Response(200, node.mimeType == null ? "application/octet-stream" : node.mimeType, node.bytes)
                .header("Content-Disposition", "attachment; filename=\"" + node.name.replace("\"", "") + "\"");
    }

    private String ticketUrl(Node node, long seconds) {
        Tokens.Token ticket = tokens.issue(TICKETS, "ticket", node.owner, seconds, Map.of("nodeId", node.id));
        return apiUrl + "nodes/" + node.id + "/download?ticket=" + ticket.value;
    }

    // The answers' JSON shapes.

    /** ContentData: the children of {@code node}, a page of them in the order asked, and its path. */
    private JsonObject content(Node node, Request request, String me) {
        JsonArray list = new JsonArray();
        for (Node child : sorted(node.children, request.param("order"))) list.add(nodeJson(child, me));
        JsonObject data = page("nodes", list, request);
        data.add("path", path(node));
        return data;
    }

    private static JsonObject page(String name, JsonArray all, Request request) {
        int offset = request.param("offset") == null ? 0 : Integer.parseInt(request.param("offset"));
        int limit = request.param("limit") == null ? 50 : Integer.parseInt(request.param("limit"));
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) items.add(all.get(i));
        JsonObject data = new JsonObject();
        data.add(name, items);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("offset", offset);
        pagination.addProperty("limit", limit);
        data.add("pagination", pagination);
        data.addProperty("size", all.size());
        return data;
    }

    /** Orders by "name" (folders first), "modifiedTime" or "createdTime", each optionally "desc". */
    private static List<Node> sorted(List<Node> list, String order) {
        String[] orderWords = (order == null ? "name" : order).trim().split("\\s+");
        Comparator<Node> by = orderWords[0].equals("modifiedTime") ? Comparator.comparing(n -> n.modified)
                : orderWords[0].equals("createdTime") ? Comparator.comparing(n -> n.created)
                : Comparator.<Node, Boolean>comparing(n -> !n.type.equals("folder")).thenComparing(n -> n.name.toLowerCase(Locale.ROOT));
        if (orderWords.length > 1 && orderWords[1].equalsIgnoreCase("desc")) by = by.reversed();
        List<Node> copy = new ArrayList<>(list);
        copy.sort(by);
        return copy;
    }

    private JsonObject nodeJson(Node node, String me) {
        JsonObject json = new JsonObject();
        json.addProperty("nodeId", node.id);
        json.addProperty("name", node.name);
        json.addProperty("mimeType", node.mimeType);
        json.addProperty("type", node.type);
        json.add("ownerUser", user(node.owner, me));
        json.add("created", timeUser(node.created, node.owner, me));
        json.add("modified", timeUser(node.modified, node.owner, me));
        json.add("accessed", timeUser(node.accessed, node.accessedBy, me));
        json.add("policy", policy(node));
        json.addProperty("hasShares", !node.shares.isEmpty());
        json.addProperty("size", node.bytes == null ? null : node.bytes.length);
        json.addProperty("documentType", node.documentType);
        return json;
    }

    /** What the signed-in user may do with a node, by where it lies. */
    private static JsonObject policy(Node node) {
        boolean box = node.type.equals("box");
        boolean area = !box && areaOf(node) == node;
        boolean trash = inTrash(node);
        boolean folder = node.type.equals("folder") || box;
        boolean item = !box && !area && !node.type.equals("deepBox");
        JsonObject policy = new JsonObject();
        policy.addProperty("canListChildren", folder);
        policy.addProperty("canAddChildren", folder && !trash && !(area && node.name.equals("queue")));
        policy.addProperty("canMoveWithinBox", item && !trash);
        policy.addProperty("canMoveOutOfBox", false);
        policy.addProperty("canDelete", item && !trash);
        policy.addProperty("canPurge", (item && trash) || box);
        policy.addProperty("canRevert", item && trash && node.parent == areaOf(node));
        policy.addProperty("canDownload", node.bytes != null);
        policy.addProperty("canReadNodeInfo", true);
        policy.addProperty("canRename", (item && !trash) || box);
        policy.addProperty("canShare", (item && !trash) || box);
        policy.addProperty("canComment", item && !trash);
        policy.addProperty("canMoveToInbox", false);
        return policy;
    }

    /** The path from the box's area down to {@code node}, as PathSegments. */
    private JsonObject path(Node node) {
        List<Node> chain = new ArrayList<>();
        for (Node n = node; n != null && !n.type.matches("box|deepBox"); n = n.parent) chain.add(0, n);
        JsonArray segments = new JsonArray();
        for (Node n : chain) {
            JsonObject segment = new JsonObject();
            segment.addProperty("nodeId", n.id);
            segment.addProperty("name", n.name);
            segment.addProperty("mimeType", n.mimeType);
            segment.addProperty("type", n.type);
            segment.add("policy", policy(n));
            segment.addProperty("hasShares", !n.shares.isEmpty());
            segments.add(segment);
        }
        JsonObject path = new JsonObject();
        path.add("segments", segments);
        return path;
    }

    private List<JsonObject> shares(Node node) {
        return node.shares;
    }

    private JsonObject shareData(Iterable<? extends JsonElement> shares) {
        JsonArray list = new JsonArray();
        for (JsonElement share : shares) list.add(share);
        JsonObject data = new JsonObject();
        data.add("shares", list);
        data.add("availableRoles", seed.getAsJsonArray("roles").deepCopy());
        return data;
    }

    private JsonObject commentJson(JsonObject comment, String me) {
        JsonObject json = comment.deepCopy();
        String owner = json.remove("owner").getAsString();
        for (String time : new String[] {"created", "modified"}) json.add(time, timeUser(json.getAsJsonObject(time).get("time").getAsString(), owner, me));
        JsonObject policy = new JsonObject();
        policy.addProperty("canPurge", owner.equals(me));
        policy.addProperty("canEdit", owner.equals(me));
        json.add("commentPolicy", policy);
        return json;
    }

    private JsonObject deepBoxJson(Node deepBox) {
        JsonObject json = new JsonObject();
        json.addProperty("deepBoxNodeId", deepBox.id);
        json.addProperty("name", deepBox.name);
        JsonObject policy = new JsonObject();
        for (String flag : new String[] {"canPurge", "canRename", "canCreateBox", "canListQueue", "canAccessFiles", "canAccessTrash"}) {
            policy.addProperty(flag, true);
        }
        json.add("boxPolicy", policy);
        json.addProperty("companyId", deepBox.companyId);
        return json;
    }

    private JsonObject boxJson(Node box) {
        JsonObject json = new JsonObject();
        json.addProperty("deepBoxNodeId", box.parent.id);
        json.addProperty("boxNodeId", box.id);
        json.addProperty("name", box.name);
        JsonObject policy = new JsonObject();
        for (String flag : new String[] {"canListQueue", "canAddQueue", "canPurge", "canRename", "canShare", "canAdminKeys",
                "canCreateBox", "canListFilesRoot", "canAddFilesRoot", "canAccessTrash"}) {
            policy.addProperty(flag, true);
        }
        json.add("boxPolicy", policy);
        json.addProperty("companyId", box.parent.companyId);
        json.add("unitId", null);
        return json;
    }

    private JsonObject me(String sub) {
        JsonObject user = sso.findUser(sub);
        JsonObject me = new JsonObject();
        me.add("firstName", user.get("given_name"));
        me.add("lastName", user.get("family_name"));
        me.add("displayName", user.get("name"));
        me.add("email", user.get("email"));
        me.addProperty("userId", sub);
        me.add("initials", user.get("initials"));
        me.add("hue", user.get("hue"));
        Node deepBox = deepBoxes.isEmpty() ? null : deepBoxes.get(0);
        me.addProperty("mainDeepBox", deepBox == null ? null : deepBox.id);
        me.addProperty("mainBox", deepBox == null || deepBox.children.isEmpty() ? null : deepBox.children.get(0).id);
        return me;
    }

    /** UserContext of {@code sub} as {@code me} sees it. */
    private JsonObject user(String sub, String me) {
        JsonObject user = sso.findUser(sub);
        JsonObject context = new JsonObject();
        context.add("displayName", user.get("name"));
        context.addProperty("me", sub.equals(me));
        context.add("initials", user.get("initials"));
        context.add("hue", user.get("hue"));
        return context;
    }

    private JsonObject timeUser(String time, String sub, String me) {
        JsonObject json = new JsonObject();
        json.addProperty("time", time);
        json.add("user", user(sub, me));
        return json;
    }

    private static Response notFound(String id) {
        return Response.error(404, "not_found", "no such node: " + id);
    }

    /** The API's time format, e.g. 2024-05-01T10:00:00.000+0000. */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}

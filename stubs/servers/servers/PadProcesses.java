// Stand-in for the maker's servers: the process engine of the ERP gateway's PAD endpoint. The processes a user may
// start (download-startable-processes); instances started (start-process) and stepped through their steps by the
// user's actions to Finished or Canceled (continue-process), each waiting step with its resource, a PDZ archive of
// the step's screen (download-process-resource); the user's waiting instances (list-owned-processes); the device
// processes that load a data record or make a report (start-device-process LOAD and REPORT, answered through a job
// that the app polls with x-job-id); the snapshots that prompt-list steps browse (create-snapshot, browse-snapshot);
// and the process outbox (outbox-command, handler processresponse: markasread). Seeded from seed.json "pad"
// (processes with their steps, records, snapshots). A process with a "record" writes what its steps were answered
// into that child of the employee's data record when it finishes.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PadProcesses {
    private static final class Instance {
        final String id = Tokens.random();
        final String user;
        final JsonObject process;
        int step;
        String status = "Waiting";
        String continueId;
        String resourceId;
        boolean unread = true;
        /** What the steps were answered, by field name. */
        final Map<String, String> data = new LinkedHashMap<>();

        Instance(String user, JsonObject process) {
            this.user = user;
            this.process = process;
        }

        JsonObject current() {
            return process.getAsJsonArray("steps").get(step).getAsJsonObject();
        }
    }

    private final JsonObject seed;
    private final Map<String, Instance> instances = new ConcurrentHashMap<>();
    /** Snapshots opened by create-snapshot (each job of the app opens its own PAD session): user/id to the seed's snapshot id. */
    private final Map<String, String> snapshots = new ConcurrentHashMap<>();
    /** Answers of the jobs not yet fetched, by job id ("session id/job id"). */
    private final Map<String, Response> jobs = new ConcurrentHashMap<>();

    public PadProcesses(JsonObject seed) {
        this.seed = seed;
    }

    public PadProcesses register(Pad pad) {
        pad.command("download-startable-processes", (session, fields, files) -> {
            JsonArray items = new JsonArray();
            for (JsonElement element : seed.getAsJsonArray("processes")) {
                JsonObject process = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                for (String name : new String[] {"id", "name", "context", "systemProcess"}) item.add(name, process.get(name));
                items.add(item);
            }
            JsonObject answer = PadInbox.ok();
            answer.add("items", items);
            return Response.json(answer);
        });
        pad.command("start-process", (session, fields, files) -> {
            JsonObject process = process(fields.get("process"));
            if (process == null || !process.has("steps")) return PadInbox.refused("unknown_process");
            Instance instance = new Instance(session.user, process);
            answered(instance, fields.get("data"));
            instances.put(instance.id, instance);
            enter(instance);
            return Response.json(item(instance, session));
        });
        pad.command("continue-process", (session, fields, files) -> {
            Instance instance = instances.get(String.valueOf(fields.get("instance")));
            if (instance == null || !instance.user.equals(session.user) || !instance.status.equals("Waiting")) return PadInbox.refused("unknown_instance");
            JsonObject action = null;
            for (JsonElement element : instance.current().getAsJsonArray("actions")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(fields.get("action"))) action = element.getAsJsonObject();
            }
            if (action == null) return PadInbox.refused("unknown_action");
            answered(instance, fields.get("data"));
            if (action.has("cancel") && action.get("cancel").getAsBoolean()) {
                instance.status = "Canceled";
            } else if (++instance.step < instance.process.getAsJsonArray("steps").size()) {
                enter(instance);
            } else {
                instance.status = "Finished";
                finish(instance);
            }
            System.out.println("pad process " + instance.id + " (" + instance.process.get("name").getAsString() + "): " + fields.get("action")
                    + " -> " + instance.status + " " + instance.data);
            return Response.json(item(instance, session));
        });
        pad.command("list-owned-processes", (session, fields, files) -> {
            JsonArray items = new JsonArray();
            for (Instance instance : instances.values()) {
                if (instance.user.equals(session.user) && instance.status.equals("Waiting")) items.add(item(instance, session));
            }
            JsonObject answer = PadInbox.ok();
            answer.add("items", items);
            return Response.json(answer);
        });
        pad.command("download-process-resource", (session, fields, files) -> {
            Instance instance = instances.get(String.valueOf(fields.get("instance")));
            if (instance == null || !instance.user.equals(session.user) || !instance.status.equals("Waiting")
                    || !instance.continueId.equals(fields.get("continueid")) || !instance.resourceId.equals(fields.get("resourceid"))) {
                return PadInbox.refused("unknown_resource");
            }
            return new Response(200, "application/octet-stream", resource(instance));
        });
        pad.command("start-device-process", (session, fields, files) -> {
            if (fields.get("jobid") != null) {
                Response done = jobs.remove(session.id + "/" + fields.get("jobid"));
                return done != null ? done : PadInbox.refused("unknown_job");
            }
            String job = Tokens.random();
            jobs.put(session.id + "/" + job, deviceProcess(fields));
            return Response.json(PadInbox.ok()).header("x-job-id", job);
        });
        pad.command("create-snapshot", (session, fields, files) -> {
            JsonObject snapshot = seed.getAsJsonObject("snapshots").getAsJsonObject(String.valueOf(fields.get("snapshot")));
            if (snapshot == null) return PadInbox.refused("unknown_snapshot");
            String id = Tokens.random();
            snapshots.put(session.user + "/" + id, fields.get("snapshot"));
            JsonObject answer = PadInbox.ok();
            answer.addProperty("snapshot", id);
            answer.add("fields", snapshot.get("fields"));
            return Response.json(answer);
        });
        pad.command("browse-snapshot", (session, fields, files) -> {
            String id = snapshots.get(session.user + "/" + fields.get("snapshot"));
            if (id == null) return PadInbox.refused("unknown_snapshot");
            JsonArray all = seed.getAsJsonObject("snapshots").getAsJsonObject(id).getAsJsonArray("records");
            int offset = Integer.parseInt(String.valueOf(fields.getOrDefault("offset", "0")));
            int limit = Integer.parseInt(String.valueOf(fields.getOrDefault("limit", "100")));
            JsonArray records = new JsonArray();
            for (int i = Math.max(0, offset); i < all.size() && i < offset + limit; i++) records.add(all.get(i));
            JsonObject answer = PadInbox.ok();
            answer.add("records", records);
            return Response.json(answer);
        });
        return this;
    }

    /** outbox-command of the handler processresponse: the user has seen a process instance. */
    public Response outbox(Pad.Session session, Map<String, String> fields, Map<String, Request.Part> files) {
        JsonObject data = JsonParser.parseString(String.valueOf(fields.get("data"))).getAsJsonObject();
        if (!"markasread".equals(OpenId.string(data, "command"))) return PadInbox.refused("unknown_command");
        Instance instance = instances.get(String.valueOf(OpenId.string(data, "instance")));
        if (instance == null || !instance.user.equals(session.user)) return PadInbox.refused("unknown_instance");
        instance.unread = false;
        return Response.json(PadInbox.ok());
    }

    /** LOAD answers the data record that the process names, REPORT a PDF of its report; an error as the app reads it. */
    private Response deviceProcess(Map<String, String> fields) {
        JsonObject process = process(fields.get("process"));
        JsonObject answer = PadInbox.ok();
        answer.addProperty("id", Tokens.random());
        String operation = String.valueOf(fields.get("operation"));
        if (process != null && operation.equals("LOAD") && process.has("load")) {
            answer.addProperty("status", "Finished");
            JsonObject output = new JsonObject();
            output.add("datarecord", seed.getAsJsonObject("records").get(process.get("load").getAsString()));
            answer.add("output", output);
            return Response.json(answer);
        }
        if (process != null && operation.equals("REPORT") && process.has("report")) {
            JsonObject report = process.getAsJsonObject("report");
            return new Response(200, "application/pdf", PadInbox.pdf(OpenId.string(report, "title"), OpenId.string(report, "text")));
        }
        answer.addProperty("status", "Error");
        answer.addProperty("last_error", process == null ? "Unknown process" : "The process has no " + operation + " operation");
        return Response.json(answer);
    }

    private JsonObject process(String id) {
        for (JsonElement element : seed.getAsJsonArray("processes")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    /** The instance waits in its current step, under a new continue id and resource. */
    private static void enter(Instance instance) {
        instance.continueId = Tokens.random();
        instance.resourceId = Tokens.random();
        instance.unread = true;
    }

    /** Keeps the answer of a step (ProcessFormData: form1 by field name). */
    private static void answered(Instance instance, String json) {
        if (json == null) return;
        JsonObject form = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("form1");
        for (Map.Entry<String, JsonElement> entry : form == null ? java.util.Set.<Map.Entry<String, JsonElement>>of() : form.entrySet()) {
            JsonArray values = entry.getValue().getAsJsonObject().getAsJsonArray("processEngineValues");
            StringBuilder value = new StringBuilder();
            for (JsonElement v : values) value.append(value.length() > 0 ? ", " : "").append(v.getAsString());
            instance.data.put(entry.getKey(), value.toString());
        }
    }

    /** A finished process with a "record" writes its answers into that child of the employee's data record. */
    private void finish(Instance instance) {
        if (!instance.process.has("record")) return;
        String[] target = instance.process.get("record").getAsString().split("\\.");
        JsonObject values = seed.getAsJsonObject("records").getAsJsonObject(target[0]).getAsJsonObject("Values");
        for (JsonElement child : values.getAsJsonArray("ChildValues")) {
            if (!child.getAsJsonObject().get("ID").getAsString().equals(target[1])) continue;
            for (JsonElement field : child.getAsJsonObject().getAsJsonArray("Fields")) {
                String id = field.getAsJsonObject().get("ID").getAsString();
                if (instance.data.containsKey(id)) field.getAsJsonObject().addProperty("Value", instance.data.get(id));
            }
        }
    }

    /** ProcessInstanceItem: the instance and the actions of the step it waits in. */
    private static JsonObject item(Instance instance, Pad.Session session) {
        JsonObject item = PadInbox.ok();
        item.addProperty("id", instance.id);
        item.add("name", instance.process.get("name"));
        item.addProperty("status", instance.status);
        item.add("last_error", null);
        item.addProperty("currentMandant", Integer.valueOf(session.mandant));
        item.addProperty("storageMandant", Integer.valueOf(session.mandant));
        item.addProperty("unread", instance.unread);
        item.addProperty("visible", true);
        JsonArray actions = new JsonArray();
        if (instance.status.equals("Waiting")) {
            item.addProperty("continueId", instance.continueId);
            item.addProperty("continueResourceId", instance.resourceId);
            for (JsonElement element : instance.current().getAsJsonArray("actions")) {
                JsonObject action = element.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("id", action.get("id"));
                out.add("caption", action.get("caption"));
                out.addProperty("cancel", action.has("cancel") && action.get("cancel").getAsBoolean());
                out.addProperty("validationEnabled", action.has("validationEnabled") && action.get("validationEnabled").getAsBoolean());
                actions.add(out);
            }
        }
        item.add("continueActions", actions);
        return item;
    }

    /**
     * The PDZ archive of the step: content.json (type, mobileUI, pdf) and its entries. An EditDataRecord step of a
     * process with a "record" shows that child of the employee's data record; a ShowPdf step shows what was answered.
     */
    private byte[] resource(Instance instance) throws Exception {
        JsonObject step = instance.current();
        String type = step.get("type").getAsString();
        JsonObject content = new JsonObject();
        content.addProperty("type", type);
        ByteArrayOutputStream pdz = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(pdz)) {
            if (type.equals("ShowPdf")) {
                content.addProperty("pdf", "step.pdf");
                StringBuilder text = new StringBuilder(OpenId.string(step, "text") == null ? "" : OpenId.string(step, "text"));
                for (Map.Entry<String, String> answer : instance.data.entrySet()) text.append('\n').append(answer.getKey()).append(": ").append(answer.getValue());
                entry(zip, "step.pdf", PadInbox.pdf(OpenId.string(step, "title"), text.toString()));
            } else {
                content.addProperty("mobileUI", "ui.json");
                JsonObject ui = step.getAsJsonObject("mobileUI").deepCopy();
                if (type.equals("EditDataRecord") && instance.process.has("record")) ui.add("DataRecord", recordPart(instance.process.get("record").getAsString()));
                entry(zip, "ui.json", Response.GSON.toJson(ui).getBytes(StandardCharsets.UTF_8));
            }
            entry(zip, "content.json", Response.GSON.toJson(content).getBytes(StandardCharsets.UTF_8));
        }
        return pdz.toByteArray();
    }

    /** "Record.Child": the fields of that child schema of a seeded record and its current values. */
    private JsonObject recordPart(String path) {
        String[] target = path.split("\\.");
        JsonObject record = seed.getAsJsonObject("records").getAsJsonObject(target[0]);
        JsonObject part = new JsonObject();
        for (JsonElement schema : record.getAsJsonObject("Schema").getAsJsonArray("ChildSchemas")) {
            if (schema.getAsJsonObject().get("ID").getAsString().equals(target[1])) part.add("Fields", schema.getAsJsonObject().get("Fields"));
        }
        for (JsonElement values : record.getAsJsonObject("Values").getAsJsonArray("ChildValues")) {
            if (values.getAsJsonObject().get("ID").getAsString().equals(target[1])) part.add("Values", values.getAsJsonObject().get("Fields"));
        }
        return part;
    }

    private static void entry(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }
}

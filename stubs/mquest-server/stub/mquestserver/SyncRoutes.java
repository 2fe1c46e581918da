// Stand-in for the mQuest server, used for running and testing the mQuest client (not the real server).
// This file: the routes under .../ServiceGateway/SyncService/, the survey-data proxy
// and a push token source. Serves what is in the data folder, stores what the client sends.
package stub.mquestserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

final class SyncRoutes {
    private static final String[] META_KEYS = {"currentApiLevel", "serverMessage", "isFullMandatorSyncEnabled",
            "authServerUrl", "serverVersion"};
    private final Store store;
    private final Auth auth;

    SyncRoutes(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
    }

    /** rest = the raw path after ".../SyncService/", e.g. "v900/resultId". */
    void handle(HttpExchange ex, String rest) throws IOException {
        boolean metadata = rest.equals("getServerMetadata");
        // metadata answers without credentials (OIDC discovery), but checks them when sent (connection test)
        Auth.Principal p = auth.check(ex, metadata);
        String realm = Http.first(Http.params(ex.getRequestURI().getRawQuery()), "realm");
        Properties settings = store.settings(p != null ? p.tenant() : realm == null || realm.isEmpty() ? null : realm);
        if (Boolean.parseBoolean(settings.getProperty("maintenance", "false").trim())) {
            throw new Http.Reply(503, 2084, "server in maintenance");
        }
        if (metadata) {
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : META_KEYS) {
                if (settings.getProperty(k) != null) m.put(k, settings.getProperty(k));
            }
            m.put("authServerUrl", auth.authServerUrl(ex));
            Http.ok(ex, m);
            return;
        }
        if (!rest.matches("v\\d+/.*")) throw new Http.Reply(404, 2001, "no such route: " + rest);
        List<String> seg = new ArrayList<>();
        for (String s : rest.substring(rest.indexOf('/') + 1).split("/")) seg.add(Http.dec(s));
        String route = seg.remove(0);
        boolean post = "POST".equals(ex.getRequestMethod());
        String t = p.tenant();
        switch (route + (post ? " POST" : " GET") + " " + seg.size()) {
            case "resultId GET 0" -> Http.ok(ex, store.next(t, "resultId"));
            case "syncResult POST 0" -> syncResult(ex, p);
            case "syncMediaResponse POST 2" -> syncMedia(ex, p, seg.get(0), seg.get(1));
            case "syncTrafficData POST 1" -> syncRide(ex, p, seg.get(0));
            case "syncReviewData POST 0" -> syncReviews(ex, p);
            case "syncRejectedTasks POST 0" -> taskStates(ex, p, "rejected");
            case "syncCanceledTasks POST 0" -> taskStates(ex, p, "canceled");
            case "syncExpiredTasks POST 0" -> taskStates(ex, p, "expired");
            case "tasks GET 1" -> {
                if (!seg.get(0).equals("meta")) throw new Http.Reply(404, 2001, "no such route: " + rest);
                List<Map<String, Object>> metas = new ArrayList<>();
                for (ObjectNode task : tasks(p)) metas.add(meta(task));
                Http.ok(ex, metas);
            }
            case "tasks GET 2" -> {
                for (ObjectNode task : tasks(p)) {
                    if (task.path("_taskId").asText().equals(seg.get(1))) {
                        Http.ok(ex, served(task));
                        return;
                    }
                }
                throw new Http.Reply(202, 2003, "unknown task " + seg.get(1));
            }
            case "tasks GET 0", "tasksOfUser GET 1" -> { // legacy (server < v1191): all tasks of the user
                List<ObjectNode> l = new ArrayList<>();
                for (ObjectNode task : tasks(p)) l.add(served(task));
                Http.ok(ex, l);
            }
            case "attachments GET 3" -> attachment(ex, p, seg.get(0), seg.get(1), seg.get(2));
            case "acls GET 2" -> attachment(ex, p, seg.get(0), "acl", seg.get(1));
            case "questionnaireInfo GET 1" -> {
                Path dir = store.questionnaireDir(t, seg.get(0));
                if (dir == null) {
                    Http.envelope(ex, 200, Http.OK, "questionnaire does not exist", null);
                    return;
                }
                JsonNode doc = store.readJson(dir.resolve("questionnaire.json"));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("name", seg.get(0));
                info.put("version", Store.version(dir));
                info.put("attachmentMetaData", store.attachmentInfos(dir.resolve("attachments"),
                        Store.QUESTIONNAIRE_ATTACHMENT_TYPES, doc.path("attachments")));
                Http.ok(ex, info);
            }
            case "questionnaireInfos GET 0" -> {
                List<Map<String, Object>> l = new ArrayList<>();
                for (String name : store.questionnaireNames(t)) {
                    l.add(Map.of("name", name, "version", Store.version(store.questionnaireDir(t, name))));
                }
                Http.ok(ex, l);
            }
            case "questionnaire GET 1" -> Http.ok(ex, questionnaire(t, seg.get(0)));
            case "quotas GET 1" -> Http.ok(ex, quotas(t, seg.get(0)));
            case "push GET 1", "push POST 1" -> {
                if (!post || !seg.get(0).equals("registry")) throw new Http.Reply(404, 2001, "no such route: " + rest);
                ObjectNode reg = object(Http.body(ex));
                reg.put("user", p.user()).put("registered", System.currentTimeMillis());
                String device = reg.path("applicationId").asText(reg.path("deviceToken").asText("unknown-device"));
                Path f = store.uploads(t).resolve("push").resolve(fileName(p.user()))
                        .resolve(fileName(device.isEmpty() ? "unknown-device" : device) + ".json");
                store.write(f, Http.JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(reg));
                store.journal(t, p.user(), "push-registration", f);
                Http.ok(ex, null);
            }
            case "syncClientLog POST 1" -> {
                byte[] log = part(ex, Http.body(ex), "filename");
                Path f = store.uploads(t).resolve("logs").resolve(fileName(seg.get(0)))
                        .resolve(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")) + ".log");
                store.write(f, log);
                store.journal(t, p.user(), "client-log", f);
                Http.ok(ex, null);
            }
            default -> throw new Http.Reply(404, 2001, "no such route: " + ex.getRequestMethod() + " " + rest);
        }
    }

    // ---- uploads ----

    /** Stored as sent under uploads/results/<questionnaireId>/<serversideGeneratedId>.json (re-upload overwrites). */
    private void syncResult(HttpExchange ex, Auth.Principal p) throws IOException {
        byte[] body = Http.body(ex);
        ObjectNode r = object(body);
        String q = r.path("questionnaireId").asText("");
        if (q.isEmpty()) throw new Http.Reply(400, 2001, "result without questionnaireId");
        long id = r.path("serversideGeneratedId").asLong();
        String name = id != 0 ? Long.toString(id) : r.path("clientId").asText("client") + "-" + r.path("starttime").asLong();
        Path f = store.uploads(p.tenant()).resolve("results").resolve(fileName(q)).resolve(fileName(name) + ".json");
        store.write(f, body);
        store.journal(p.tenant(), p.user(), "result", f);
        Http.ok(ex, null);
    }

    /** Path .../syncMediaResponse/{mediaFileName}/{questionnaireName}; header media-file-size must match. */
    private void syncMedia(HttpExchange ex, Auth.Principal p, String file, String questionnaire) throws IOException {
        byte[] data = part(ex, Http.body(ex), "filename");
        String size = ex.getRequestHeaders().getFirst("media-file-size");
        if (size != null && !size.trim().equals(Integer.toString(data.length))) {
            throw new Http.Reply(202, 2004, "media-file-size " + size + " but received " + data.length + " bytes");
        }
        Path f = store.uploads(p.tenant()).resolve("media").resolve(fileName(questionnaire)).resolve(fileName(file));
        store.write(f, data);
        store.journal(p.tenant(), p.user(), "media", f);
        Http.ok(ex, null);
    }

    private void syncRide(HttpExchange ex, Auth.Principal p, String questionnaire) throws IOException {
        byte[] body = Http.body(ex);
        ObjectNode ride = object(body);
        long sid = ride.path("serverSideID").asLong();
        String name = sid != 0 ? Long.toString(sid) : ride.path("uniqueRideID").asText(UUID.randomUUID().toString());
        Path f = store.uploads(p.tenant()).resolve("rides").resolve(fileName(questionnaire)).resolve(fileName(name) + ".json");
        store.write(f, body);
        store.journal(p.tenant(), p.user(), "ride", f);
        Http.ok(ex, null);
    }

    /** Each review gets a server id (uploads/reviews/<id>.json); the reply lists the client's ids it stored. */
    private void syncReviews(HttpExchange ex, Auth.Principal p) throws IOException {
        JsonNode reviews = json(Http.body(ex));
        if (!reviews.isArray()) throw new Http.Reply(400, 2001, "JSON array of reviews expected");
        List<Integer> stored = new ArrayList<>();
        for (JsonNode review : reviews) {
            if (!(review instanceof ObjectNode o)) throw new Http.Reply(400, 2001, "review object expected");
            long serverId = store.next(p.tenant(), "reviewId");
            ObjectNode r = o.deepCopy();
            r.put("serverReviewId", serverId).put("uploadedBy", p.user());
            Path f = store.uploads(p.tenant()).resolve("reviews").resolve(serverId + ".json");
            store.write(f, Http.JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(r));
            store.journal(p.tenant(), p.user(), "review", f);
            stored.add(review.path("id").asInt());
        }
        Http.ok(ex, stored);
    }

    /** uploads/task-states.json: {user: {clientTaskId: {state, time}}}; rejected/canceled tasks leave tasks/meta. */
    private void taskStates(HttpExchange ex, Auth.Principal p, String state) throws IOException {
        JsonNode list = object(Http.body(ex)).path("list");
        Path f = store.uploads(p.tenant()).resolve("task-states.json");
        synchronized (store) {
            ObjectNode all = store.readObject(f);
            ObjectNode mine = all.has(p.user()) ? (ObjectNode) all.get(p.user()) : all.putObject(p.user());
            for (JsonNode id : list) mine.putObject(id.asText()).put("state", state).put("time", System.currentTimeMillis());
            store.write(f, Http.JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(all));
        }
        store.journal(p.tenant(), p.user(), "task-" + state + " " + list, f);
        Http.ok(ex, null);
    }

    // ---- served data ----

    /** The document of questionnaire.json with name, version, attachments taken from the folder. */
    private ObjectNode questionnaire(String tenant, String name) throws IOException {
        Path dir = store.questionnaireDir(tenant, name);
        if (dir == null) throw new Http.Reply(202, 2005, "questionnaire does not exist: " + name);
        ObjectNode doc = (ObjectNode) store.readJson(dir.resolve("questionnaire.json"));
        doc.put("questionnaireName", name);
        ObjectNode q = doc.has("questionnaire") ? (ObjectNode) doc.get("questionnaire") : doc.putObject("questionnaire");
        q.put("version", Store.version(dir));
        if (!q.has("questionnaireId")) q.put("questionnaireId", name);
        for (String k : new String[] {"images", "rawCommands"}) {
            if (!q.has(k)) q.putObject(k);
        }
        if (!doc.has("questions")) doc.putArray("questions");
        for (JsonNode question : doc.get("questions")) {
            if (question instanceof ObjectNode o && !o.has("rawDisabledQnCommands")) o.putObject("rawDisabledQnCommands");
        }
        ArrayNode attachments = store.attachmentInfos(dir.resolve("attachments"), Store.QUESTIONNAIRE_ATTACHMENT_TYPES,
                doc.path("attachments"));
        doc.set("attachments", attachments);
        if (!doc.has("acls")) { // legacy servers (< v1010) list their ACLs here
            ArrayNode acls = doc.putArray("acls");
            for (JsonNode a : attachments) {
                if (a.path("type").asText().equals("acl")) acls.addObject().put("aclName", a.path("name").asText()).put("aclType", 0);
            }
        }
        return doc;
    }

    /** type = "taskAttachment" with owner = client task id ('/' sent as '@'), else a questionnaire's attachment. */
    private void attachment(HttpExchange ex, Auth.Principal p, String owner, String type, String name) throws IOException {
        Path f = null;
        if (type.equals("taskAttachment")) {
            for (ObjectNode task : tasks(p)) {
                if (task.path("id").asText().replace("/", "@").equals(owner)) {
                    f = Store.attachment(taskDir(p.tenant(), task), Store.TASK_ATTACHMENT_TYPES, name);
                }
            }
        } else {
            Path dir = store.questionnaireDir(p.tenant(), owner);
            if (dir != null) f = Store.attachment(dir.resolve("attachments"), new String[] {Http.safe(type)}, name);
        }
        if (f == null) { // binary replies are stored by the client without a status check
            Http.send(ex, 404, "text/plain", ("no attachment " + owner + "/" + type + "/" + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Http.send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
    }

    /** quotas.json {questionnaire: {quotaVarname: base}} plus the quotaIncrements of the stored results. */
    private List<Map<String, Object>> quotas(String tenant, String questionnaire) throws IOException {
        Map<String, Integer> values = new TreeMap<>();
        JsonNode base = store.readJson(store.tenantDir(tenant).resolve("quotas.json"));
        if (base != null) base.path(questionnaire).fields().forEachRemaining(e -> values.put(e.getKey(), e.getValue().asInt()));
        for (Path r : Store.list(store.uploads(tenant).resolve("results").resolve(fileName(questionnaire)))) {
            store.readJson(r).path("quotaIncrements").fields()
                    .forEachRemaining(e -> values.merge(e.getKey(), e.getValue().asInt(), Integer::sum));
        }
        List<Map<String, Object>> l = new ArrayList<>();
        values.forEach((k, v) -> l.add(Map.of("quotaVarname", k, "quotaBaseValue", v)));
        return l;
    }

    /**
     * Tasks of tasks/*.json assigned to the user ("users" absent = everyone), without those the user rejected or
     * canceled. Each carries "_taskId" (file name) for the routes; defaults: id = taskId, caller "stub",
     * version = the file's modification time (editing the file makes clients reload it), finishType -1.
     */
    private List<ObjectNode> tasks(Auth.Principal p) throws IOException {
        JsonNode states = store.readObject(store.uploads(p.tenant()).resolve("task-states.json")).path(p.user());
        List<ObjectNode> l = new ArrayList<>();
        for (Path f : store.taskFiles(p.tenant())) {
            ObjectNode task = (ObjectNode) store.readJson(f);
            String taskId = f.getFileName().toString().replaceFirst("\\.json$", "");
            JsonNode users = task.path("users");
            boolean assigned = !users.isArray();
            for (JsonNode u : users) assigned |= u.asText().equals(p.user());
            if (!task.has("id")) task.put("id", taskId);
            String state = states.path(task.get("id").asText()).path("state").asText();
            if (!assigned || state.equals("rejected") || state.equals("canceled")) continue;
            task.put("_taskId", taskId);
            if (!task.has("caller")) task.put("caller", "stub");
            if (!task.has("version")) task.put("version", Files.getLastModifiedTime(f).toMillis());
            if (!task.has("finishType")) task.put("finishType", -1);
            task.set("attachments", store.attachmentInfos(taskDir(p.tenant(), task), Store.TASK_ATTACHMENT_TYPES, task.path("attachments")));
            l.add(task);
        }
        return l;
    }

    private Path taskDir(String tenant, ObjectNode task) {
        return store.tenantDir(tenant).resolve("tasks").resolve(task.path("_taskId").asText());
    }

    private static Map<String, Object> meta(ObjectNode task) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("clientTaskId", task.get("id").asText());
        m.put("taskId", task.get("_taskId").asText());
        m.put("caller", task.get("caller").asText());
        m.put("version", task.get("version").asLong());
        m.put("finishType", task.get("finishType").asLong());
        m.put("attachmentInfos", task.get("attachments"));
        return m;
    }

    /** The TaskTransferObject as the client reads it: the file's fields without the stub's own keys. */
    private static ObjectNode served(ObjectNode task) {
        ObjectNode t = task.deepCopy();
        t.remove(Arrays.asList("_taskId", "caller", "users"));
        return t;
    }

    // ---- survey-data proxy: GET /dataproxy/{tenant}/data?query_key=k&query_value=v... (bearer token) ----

    /** Records of <tenant>/surveydata.json [{query:{k:v}, response:{k:v}}]; the query must match exactly. */
    void surveyData(HttpExchange ex, String rest) throws IOException {
        String[] seg = rest.split("/");
        if (seg.length != 2 || !seg[1].equals("data")) throw new Http.Reply(404, 2001, "no such route: /dataproxy/" + rest);
        String tenant = Http.safe(Http.dec(seg[0]));
        Auth.Principal p;
        try {
            p = auth.check(ex, false);
        } catch (Http.Reply r) {
            Http.json(ex, r.status, Map.of("status", r.status, "code", r.status, "details", r.getMessage()));
            return;
        }
        if (!p.tenant().equalsIgnoreCase(tenant)) {
            Http.json(ex, 403, Map.of("status", 403, "code", 403, "details", "token of another tenant"));
            return;
        }
        Map<String, List<String>> q = Http.params(ex.getRequestURI().getRawQuery());
        List<String> keys = q.getOrDefault("query_key", List.of()), vals = q.getOrDefault("query_value", List.of());
        Map<String, String> query = new LinkedHashMap<>();
        for (int i = 0; i < keys.size(); i++) query.put(keys.get(i), i < vals.size() ? vals.get(i) : "");
        JsonNode records = store.readJson(store.tenantDir(tenant).resolve("surveydata.json"));
        for (JsonNode r : records == null ? Http.JSON.createArrayNode() : records) {
            Map<String, String> rq = new LinkedHashMap<>();
            r.path("query").fields().forEachRemaining(e -> rq.put(e.getKey(), e.getValue().asText()));
            if (rq.equals(query)) {
                Map<String, String> resp = new LinkedHashMap<>();
                r.path("response").fields().forEachRemaining(e -> resp.put(e.getKey(), e.getValue().asText()));
                Http.json(ex, 200, Map.of("status", 200, "query", query, "response", resp));
                return;
            }
        }
        Http.json(ex, 404, Map.of("status", 404, "query", query, "response", Map.of()));
    }

    // ---- helpers ----

    private static JsonNode json(byte[] body) {
        try {
            JsonNode n = Http.JSON.readTree(body);
            if (n != null) return n;
        } catch (IOException e) {
            // fall through
        }
        throw new Http.Reply(400, 2001, "JSON body expected");
    }

    private static ObjectNode object(byte[] body) {
        if (json(body) instanceof ObjectNode o) return o;
        throw new Http.Reply(400, 2001, "JSON object expected");
    }

    private static byte[] part(HttpExchange ex, byte[] body, String name) {
        for (Http.Part part : Http.multipart(ex, body)) {
            if (name.equals(part.name())) return part.data();
        }
        throw new Http.Reply(400, 2001, "multipart part '" + name + "' missing");
    }

    /** A client-given name as a file name (separators and control characters replaced). */
    private static String fileName(String s) {
        String f = s.replaceAll("[/\\\\:\\p{Cntrl}]", "_");
        return f.isEmpty() || f.equals(".") || f.equals("..") ? "_" + f : f;
    }
}

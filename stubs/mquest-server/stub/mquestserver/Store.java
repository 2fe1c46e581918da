// Stand-in for the mQuest server, used for running and testing the mQuest client (not the real server).
// This file: the data folder (layout in README.md): users, settings, questionnaires, tasks, quotas, uploads, counters.
package stub.mquestserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

final class Store {
    static final String[] QUESTIONNAIRE_ATTACHMENT_TYPES = {"acl", "mediaAttachment", "image"};
    static final String[] TASK_ATTACHMENT_TYPES = {"acl", "macl", "mediaAttachment"};

    final Path root;

    Store(Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        Files.createDirectories(this.root);
    }

    // ---- settings and users ----

    static Properties props(Path p) {
        Properties props = new Properties();
        if (Files.isRegularFile(p)) {
            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                props.load(r);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + p, e);
            }
        }
        return props;
    }

    /** Defaults, then <data>/server.properties, then <data>/<tenant>/server.properties. */
    Properties settings(String tenant) {
        Properties p = new Properties();
        p.setProperty("currentApiLevel", "v1910");
        p.setProperty("serverVersion", "mquest-server-stub");
        p.setProperty("isFullMandatorSyncEnabled", "false");
        p.setProperty("accessTokenSeconds", "300");
        p.setProperty("refreshTokenSeconds", "1800");
        p.putAll(props(root.resolve("server.properties")));
        if (tenant != null) p.putAll(props(tenantDir(tenant).resolve("server.properties")));
        return p;
    }

    /** users.properties holds user@tenant=password; returns {user, tenant as written there, password} or null. */
    String[] user(String user, String tenant) {
        Properties users = props(root.resolve("users.properties"));
        for (String key : users.stringPropertyNames()) {
            int at = key.lastIndexOf('@');
            if (at > 0 && key.substring(0, at).equals(user) && key.substring(at + 1).equalsIgnoreCase(tenant)) {
                return new String[] {user, key.substring(at + 1), users.getProperty(key)};
            }
        }
        return null;
    }

    /** <data>/<tenant>, matching the folder name case-insensitively (the OIDC realm is lower case). */
    Path tenantDir(String tenant) {
        Path exact = root.resolve(Http.safe(tenant));
        if (Files.isDirectory(exact)) return exact;
        try (Stream<Path> s = Files.list(root)) {
            return s.filter(Files::isDirectory).filter(d -> d.getFileName().toString().equalsIgnoreCase(tenant))
                    .findFirst().orElse(exact);
        } catch (IOException e) {
            return exact;
        }
    }

    // ---- questionnaires: <tenant>/questionnaires/<name>/<version>/questionnaire.json + attachments/<type>/<file> ----

    List<String> questionnaireNames(String tenant) throws IOException {
        List<String> names = new ArrayList<>();
        for (Path d : list(tenantDir(tenant).resolve("questionnaires"))) {
            if (questionnaireDir(tenant, d.getFileName().toString()) != null) names.add(d.getFileName().toString());
        }
        return names;
    }

    /** The highest numbered version folder holding a questionnaire.json, or null. */
    Path questionnaireDir(String tenant, String name) throws IOException {
        Path best = null;
        for (Path v : list(tenantDir(tenant).resolve("questionnaires").resolve(Http.safe(name)))) {
            String n = v.getFileName().toString();
            if (n.matches("\\d{1,9}") && Files.isRegularFile(v.resolve("questionnaire.json"))
                    && (best == null || Integer.parseInt(n) > Integer.parseInt(best.getFileName().toString()))) {
                best = v;
            }
        }
        return best;
    }

    static int version(Path versionDir) {
        return Integer.parseInt(versionDir.getFileName().toString());
    }

    /**
     * AttachmentInfoContainer list {name, type, hash, attachmentId} of the files in dir/<type>/; the hash is taken
     * from the bytes; attachmentId comes from a same-named entry of 'declared', else the file name's leading digits.
     */
    ArrayNode attachmentInfos(Path dir, String[] types, JsonNode declared) throws IOException {
        ArrayNode out = Http.JSON.createArrayNode();
        for (String type : types) {
            for (Path f : list(dir.resolve(type))) {
                if (!Files.isRegularFile(f)) continue;
                String name = f.getFileName().toString();
                long id = 0;
                for (JsonNode d : declared == null ? Http.JSON.createArrayNode() : declared) {
                    if (name.equals(d.path("name").asText())) id = d.path("attachmentId").asLong();
                }
                String digits = name.replaceFirst("^(\\d{0,18}).*$", "$1");
                if (id == 0 && !digits.isEmpty()) id = Long.parseLong(digits);
                out.addObject().put("name", name).put("type", type).put("hash", hash(Files.readAllBytes(f)))
                        .put("attachmentId", id);
            }
        }
        return out;
    }

    /** Finds dir/<type>/<name> for one of the types, or null. */
    static Path attachment(Path dir, String[] types, String name) {
        for (String type : types) {
            Path f = dir.resolve(type).resolve(Http.safe(name));
            if (Files.isRegularFile(f)) return f;
        }
        return null;
    }

    /** Stable 64-bit digest of the bytes (first 8 bytes of SHA-256). */
    static long hash(byte[] data) {
        try {
            return ByteBuffer.wrap(MessageDigest.getInstance("SHA-256").digest(data)).getLong();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tasks: <tenant>/tasks/<taskId>.json, attachments in <tenant>/tasks/<taskId>/<type>/<file> ----

    List<Path> taskFiles(String tenant) throws IOException {
        List<Path> l = new ArrayList<>();
        for (Path f : list(tenantDir(tenant).resolve("tasks"))) {
            if (Files.isRegularFile(f) && f.getFileName().toString().endsWith(".json")) l.add(f);
        }
        return l;
    }

    // ---- uploads and state: <tenant>/uploads/... ----

    Path uploads(String tenant) {
        return tenantDir(tenant).resolve("uploads");
    }

    /** Writes atomically (temp file + move); creates parent folders. */
    synchronized void write(Path p, byte[] data) throws IOException {
        Files.createDirectories(p.getParent());
        Path tmp = Files.createTempFile(p.getParent(), ".tmp-", "");
        Files.write(tmp, data);
        Files.move(tmp, p, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** One line per upload: <time> <user> <what> <file>, in <tenant>/uploads/received.log. */
    synchronized void journal(String tenant, String user, String what, Path file) throws IOException {
        Path log = uploads(tenant).resolve("received.log");
        Files.createDirectories(log.getParent());
        String line = Instant.now() + " " + user + " " + what + " " + uploads(tenant).relativize(file) + "\n";
        Files.writeString(log, line, StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.CREATE,
                java.nio.file.StandardOpenOption.APPEND);
    }

    /** Persistent counter in <tenant>/uploads/counters.properties; returns the next value (first is 1). */
    synchronized long next(String tenant, String counter) throws IOException {
        Path p = uploads(tenant).resolve("counters.properties");
        Properties props = props(p);
        long v = Long.parseLong(props.getProperty(counter, "0")) + 1;
        props.setProperty(counter, Long.toString(v));
        java.io.StringWriter w = new java.io.StringWriter();
        props.store(w, "result id and review id counters of the mQuest server stub");
        write(p, w.toString().getBytes(StandardCharsets.UTF_8));
        return v;
    }

    JsonNode readJson(Path p) throws IOException {
        return Files.isRegularFile(p) ? Http.JSON.readTree(p.toFile()) : null;
    }

    synchronized ObjectNode readObject(Path p) throws IOException {
        JsonNode n = readJson(p);
        return n instanceof ObjectNode o ? o : Http.JSON.createObjectNode();
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> !p.getFileName().toString().startsWith(".")).sorted().toList();
        }
    }
}

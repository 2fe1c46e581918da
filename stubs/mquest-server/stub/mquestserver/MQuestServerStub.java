// Stand-in for the mQuest server, used for running and testing the mQuest client (not the real server).
// This file: start/stop, the programmatic API for tests, request dispatch. Data-folder layout and routes: README.md.
package stub.mquestserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MQuestServerStub {
    private static final String SYNC_SERVICE = "/ServiceGateway/SyncService/";
    private final HttpServer server;
    private final ExecutorService pool;
    private final Auth auth;
    private final SyncRoutes sync;
    private volatile boolean verbose;

    private MQuestServerStub(Path dataDir, String bindAddress, int port) throws IOException {
        Store store = new Store(dataDir);
        auth = new Auth(store);
        sync = new SyncRoutes(store, auth);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bindAddress), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "mquest-server-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) serving and filling the data folder dataDir. */
    public static MQuestServerStub start(Path dataDir, int port) throws IOException {
        return new MQuestServerStub(dataDir, "127.0.0.1", port);
    }

    /** As start(dataDir, port), bound to another address (e.g. 0.0.0.0 for a device on the network). */
    public static MQuestServerStub start(Path dataDir, int port, String bindAddress) throws IOException {
        return new MQuestServerStub(dataDir, bindAddress, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** args: data folder [port, default 8080; 0 = free port] [bind address, default 127.0.0.1]. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 3) {
            System.err.println("usage: java stub.mquestserver.MQuestServerStub <data folder> [port] [bind address]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        MQuestServerStub stub = start(Path.of(args[0]), port, args.length > 2 ? args[2] : "127.0.0.1");
        stub.verbose = true;
        System.out.println("mQuest server stub: http://" + stub.server.getAddress().getHostString() + ":"
                + stub.getPort() + SYNC_SERVICE + " data " + Path.of(args[0]).toAbsolutePath());
    }

    private void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getRawPath();
        try {
            int i = path.indexOf(SYNC_SERVICE);
            if (i >= 0) {
                sync.handle(ex, path.substring(i + SYNC_SERVICE.length()));
            } else if (path.startsWith("/auth/")) {
                auth.handle(ex, path.substring("/auth/".length()));
            } else if (path.startsWith("/dataproxy/")) {
                sync.surveyData(ex, path.substring("/dataproxy/".length()));
            } else if (path.equals("/push/token")) { // device token for the client's push stand-in (no FCM here)
                Http.json(ex, 200, Map.of("token", "stub-push-" + UUID.randomUUID()));
            } else {
                throw new Http.Reply(404, 2001, "no such route: " + path);
            }
        } catch (Http.Reply r) {
            reply(ex, r.status, r.code, r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, 2003, "stub error: " + e);
        } finally {
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, int code, String details) {
        try {
            if (status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"mQuest\"");
            Http.envelope(ex, status, code, details, null);
        } catch (IOException | RuntimeException e) {
            // headers already sent: nothing more to say
        }
    }
}

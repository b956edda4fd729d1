// Stand-in for the app's server, written from the app's own calls (adacore/retrofit, CallAPI, the
// adacore.db classes and the screens that read the replies). An OkHttp MockWebServer on 127.0.0.1
// with the Routes dispatcher and the in-memory Store loaded from seed.json.
//   Tests:  StubServer server = StubServer.start(); System.setProperty("ada.server", server.url()); ... server.close();
//   Run:    java -cp <classes:mockwebserver:okhttp:okio:gson:jnacl:libsodium stand-in> stubserver.StubServer [port]
package stubserver;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

public final class StubServer implements Closeable {
    /** Held so the quieter level stays set (loggers are only weakly kept). */
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());
    private final MockWebServer server;
    private final Store store;
    private final Routes routes;

    private StubServer(MockWebServer server, Store store, Routes routes) {
        this.server = server;
        this.store = store;
        this.routes = routes;
    }

    /** Starts on 127.0.0.1 at any free port, with fresh data from seed.json. */
    public static StubServer start() {
        return start(0);
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port), with fresh data from seed.json. */
    public static StubServer start(int port) {
        MOCK_LOG.setLevel(Level.WARNING);
        Store store = Store.load();
        Routes routes = new Routes(store);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(routes);
        try {
            server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start on port " + port, e);
        }
        return new StubServer(server, store, routes);
    }

    /** "http://127.0.0.1:PORT": the value for the System property ada.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public int port() {
        return server.getPort();
    }

    /** The live in-memory store (sessions, users, bookings, inbox, ... as in seed.json). */
    public Store data() {
        return store;
    }

    /** "METHOD /path?query" of every request served so far, in order. */
    public List<String> requests() {
        synchronized (routes.log) {
            return new ArrayList<>(routes.log);
        }
    }

    /** The VoIP caller of `roomId` hangs up: the app's socket in that room is told sessionCnt 1. */
    public void hangUp(String roomId) {
        routes.hangUp(roomId);
    }

    @Override
    public void close() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // already stopped
        }
    }

    /** Starts on the port given as the first argument or by -Dstub.port (default 8080), prints the URL and blocks. */
    public static void main(String[] args) throws InterruptedException {
        String p = args.length > 0 ? args[0] : System.getProperty("stub.port", "8080");
        StubServer s = start(Integer.parseInt(p.trim()));
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println(s.url());
        System.out.flush();
        Thread.currentThread().join();
    }
}

// Stand-in for the servers that the app and its ad SDK talk to (the wallpaper server and the ad server): a small
// working replacement written from the app's calls, JDK only. Start: see README.md; tests start it in-process.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/** One HTTP server on 127.0.0.1 that answers the wallpaper API and the ad API (their paths differ). */
public class StubServer {
    /** The port that the app's manifest settings SERVER_URL and ZZ_URL_RELEASE name. */
    public static final int PORT = 8765;

    private final HttpServer server;
    public final WallpaperServer wallpaper;
    public final AdServer ad;

    private StubServer(HttpServer server, File dataDir) throws IOException {
        this.server = server;
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        wallpaper = new WallpaperServer(server, new File(dataDir, "wallpapers.json"), baseUrl);
        ad = new AdServer(server, new File(dataDir, "ad-configs.json"), baseUrl);
    }

    /** Starts the server on 127.0.0.1:port with the data files of dataDir (stubs/server). */
    public static StubServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        StubServer stub = new StubServer(server, dataDir);
        server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(PORT, new File("stubs/server"));
        System.out.println("stub server on http://127.0.0.1:" + PORT);
    }
}

// Stand-in for the app's data server (its host can't be reached here): serves the files under
// stubs/data-server (or the folder that the oxizen.data.root property names) on this machine's
// loopback, and points the app's data-server setting, the oxizen.data.base property, at it.
package dataserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DataServer {
    // The links inside the stand-in JSON files name this port.
    public static final int PORT = 8787;

    /** Starts the server once per JVM; a later call finds the setting made and does nothing. */
    public static synchronized void start() throws IOException {
        if (System.getProperty("oxizen.data.base") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            File file = new File(System.getProperty("oxizen.data.root", "stubs/data-server"),
                    exchange.getRequestURI().getPath());
            if (!file.exists()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("oxizen.data.base", "http://127.0.0.1:" + PORT);
    }
}

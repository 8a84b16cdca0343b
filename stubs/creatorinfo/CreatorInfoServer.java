/*
 * Stand-in for the creator-info server that BackgroundService fetches createdBy.xml from, which
 * can't be had here. A plain HTTP server that serves the files under a folder by their request
 * path. It takes request lines with an absolute URL too, so the app reaches it through the JVM's
 * proxy setting (http.proxyHost=localhost, http.proxyPort=<port>) with the service's URL unchanged.
 *
 * Run: java stubs/creatorinfo/CreatorInfoServer.java stubs/www 8080
 */
package creatorinfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CreatorInfoServer {

    /** Serves the files under root on the loopback address; port 0 takes a free port. */
    public static HttpServer start(final File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The path alone, whether the request line held an absolute URL or a path.
                File file = new File(root, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "text/xml");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on localhost:" + server.getAddress().getPort());
    }
}

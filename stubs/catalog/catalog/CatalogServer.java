package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app catalog server, which can't be had here. It listens on loopback and
 * answers a GET or POST of /PATH with the file DATA/PATH.json, or 404 when there is none.
 * Run: java stubs/catalog/catalog/CatalogServer.java [port, default 8080] [data folder]
 */
public class CatalogServer {

    public static HttpServer start(final File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(dataDir, exchange.getRequestURI().getPath() + ".json");
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "{}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/catalog/data");
        HttpServer server = start(dataDir, port);
        System.out.println("catalog stand-in on http://localhost:" + server.getAddress().getPort() + "/ serving " + dataDir);
    }
}

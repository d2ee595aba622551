package stubs.webdav;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stands in for the WebDAV file server the ECG printer reads records from (ESNPrinter.getEdfImage →
 * TWEBDAVAdapter: GET http://<server>/<file>). Serves the files of a folder by request path on 127.0.0.1,
 * asks for Basic auth with a 401 challenge, 404 when the file is missing.
 * Start: WebDavStub <port> <folder> <user> <password>
 */
public class WebDavStub implements AutoCloseable {

    private final HttpServer server;

    public WebDavStub(int port, Path folder, String user, String password) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("webdav") {
            @Override
            public boolean checkCredentials(String u, String p) {
                return user.equals(u) && password.equals(p);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WebDavStub stub = new WebDavStub(Integer.parseInt(args[0]), Path.of(args[1]), args[2], args[3]);
        System.out.println("WebDAV stand-in on 127.0.0.1:" + stub.getPort() + ", serving " + args[1]);
    }
}

/*
 * Stand-in for the game service's server, which is not ours: a small HTTP
 * server on this machine that serves one update document from a data file
 * (GET or POST /update) and answers the join form (POST /join: an e-mail not
 * seen before is joined, one seen before is known). See README.md, "Stand-ins".
 */
package tqp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {

    private StandInServer() {
    }

    /**
     * Usage: StandInServer port [data file]; "${server}" in the data file
     * becomes this server's address.
     */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/update.xml");
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        final byte[] document = new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8")
                .replace("${server}", "http://localhost:" + port).getBytes("UTF-8");
        final Set<String> members = new HashSet<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/update", exchange -> respond(exchange, document));
        server.createContext("/join", exchange -> {
            String email = field(read(exchange.getRequestBody()), "email");
            String status;
            synchronized (members) {
                status = members.add(email.toLowerCase()) ? "joined" : "known";
            }
            String nick = email.substring(0, email.indexOf('@')).toUpperCase();
            respond(exchange, ("<join status=\"" + status + "\" nick=\"" + nick + "\"/>").getBytes("UTF-8"));
        });
        server.start();
        System.out.println("stand-in server on http://localhost:" + port + "/");
        return server;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    private static String field(String form, String name) {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

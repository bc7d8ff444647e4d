// Stand-in for the road-book server (roadbooks.example/admin-roadbook-json-export.php), which
// can't be reached here. JDK only; it listens on loopback and is reached through the HTTP proxy
// setting (http.proxyHost / http.proxyPort), so it answers the absolute-form requests a proxy gets.
// Start: java stubs/roadbooks/RoadBookServer.java [port, default 8080] [data file]
// The data file (default stubs/roadbooks/roadbooks.tsv) is read again for every request.
package roadbooks;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class RoadBookServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : "stubs/roadbooks/roadbooks.tsv";
        HttpServer server = start(port, data);
        System.out.println("Road-book server on 127.0.0.1:" + server.getAddress().getPort() + ", data " + data);
    }

    /** Starts the server on loopback; port 0 takes a free one. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, dataFile));
        server.start();
        return server;
    }

    public static void answer(HttpExchange exchange, String dataFile) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String mode = parameter(query, "mode");
        String bookId = parameter(query, "bID");
        int status = 200;
        String body;
        if (!exchange.getRequestURI().getPath().endsWith("/admin-roadbook-json-export.php")
                || !(mode.equals("listbooks") || mode.equals("listsections") || mode.equals("listtulips"))) {
            status = 404;
            body = "unknown request";
        } else {
            try {
                body = listing(Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8), mode, bookId);
            } catch (IOException e) {
                status = 500;
                body = "could not read " + dataFile;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Data lines, tab separated ('#' starts a comment):
     * book bID name unit; section bID number name from to;
     * tulip bID sectionnumber tulipnumber mileage delta tulipname description.
     */
    static String listing(List<String> lines, String mode, String bookId) {
        String kind = mode.substring("list".length(), mode.length() - 1);
        StringBuilder json = new StringBuilder("{\"" + kind + "s\":[");
        String separator = "";
        for (String line : lines) {
            String[] f = line.split("\t", -1);
            if (line.startsWith("#") || !f[0].equals(kind) || (!kind.equals("book") && !f[1].equals(bookId))) {
                continue;
            }
            json.append(separator);
            separator = ",";
            if (kind.equals("book")) {
                json.append("{\"bID\":").append(Integer.parseInt(f[1])).append(",\"name\":").append(quote(f[2]))
                        .append(",\"unit\":").append(quote(f[3])).append('}');
            } else if (kind.equals("section")) {
                json.append("{\"number\":").append(Integer.parseInt(f[2])).append(",\"name\":").append(quote(f[3]))
                        .append(",\"GoesFrom\":").append(quote(f[4])).append(",\"GoesTo\":").append(quote(f[5])).append('}');
            } else {
                json.append("{\"tulipnumber\":").append(Integer.parseInt(f[3]))
                        .append(",\"mileage\":").append(Double.parseDouble(f[4]))
                        .append(",\"delta\":").append(Double.parseDouble(f[5]))
                        .append(",\"tulipname\":").append(quote(f[6]))
                        .append(",\"description\":").append(quote(f[7]))
                        .append(",\"sectionnumber\":").append(Integer.parseInt(f[2])).append('}');
            }
        }
        return json.append("]}").toString();
    }

    static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}

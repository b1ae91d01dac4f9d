// Stand-in for the MoneyHelper API, which can't be had here. Serves <folder>/<country>/*: GET
// /templates/<country> lists them as JSON, /templates/<country>/<name> gives the file whose name
// less its extension is <name>, else 404. Run: java stubs/MoneyHelperServer.java <port> <folder>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * main listens on localhost at the given port and hands every /templates/ path to answer, which
 * splits the path on slashes, lists the country folder's regular files, and replies with a JSON
 * list, one matched file's bytes, or 404.
 */
public class MoneyHelperServer {

    public static void main(String[] args) throws IOException {
        File root = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/templates/", exchange -> answer(exchange, root));
        server.start();
        System.out.println("MoneyHelper stand-in on http://localhost:" + args[0] + "/ serving " + root);
    }

    private static void answer(HttpExchange exchange, File root) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File[] files = parts.length > 2 ? new File(root, parts[2]).listFiles(File::isFile) : null;
        byte[] body = null;
        if (files != null && parts.length == 3) {
            StringBuilder json = new StringBuilder("[");
            for (File file : files) {
                json.append(json.length() > 1 ? "," : "").append("{\"country\":\"").append(parts[2])
                        .append("\",\"name\":\"").append(baseName(file)).append("\",\"fullName\":\"")
                        .append(file.getName()).append("\"}");
            }
            body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
        } else if (files != null && parts.length == 4) {
            for (File file : files) {
                if (baseName(file).equals(parts[3])) {
                    body = Files.readAllBytes(file.toPath());
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

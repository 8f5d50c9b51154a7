// A stand-in for the shop's server, which can't be had here (JDK only; it is not the shop's own code).
// It answers the app's API under any API domain path (/mapi/...) and serves the files of its folder:
//   POST .../upgeo.php      records the JSON body it gets: printed, and appended to upgeo.log in its folder
//   POST .../updatesoft.php answers the highest liangjiaju-<versionCode>.apk of its folder as the update
//                           (404 where there is none)
//   GET /<name>             serves that file of its folder; 404 where there is none
// Start: java stubs/ShopServer.java [port, 0 for any free one; 8080] [folder; .]
// It prints "listening on 127.0.0.1:<port>" once it answers.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    private static final Pattern PACKAGE = Pattern.compile("liangjiaju-(\\d+)\\.apk");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : ".").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort() + ", folder " + folder);
    }

    private static void handle(HttpExchange exchange, Path folder) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("POST") && path.endsWith("/upgeo.php")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("upgeo: " + body);
            Files.writeString(folder.resolve("upgeo.log"), body + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(exchange, 200, "{\"result\":\"ok\"}");
        } else if (method.equals("POST") && path.endsWith("/updatesoft.php")) {
            int newest = -1;
            try (DirectoryStream<Path> files = Files.newDirectoryStream(folder)) {
                for (Path file : files) {
                    Matcher matcher = PACKAGE.matcher(file.getFileName().toString());
                    if (matcher.matches()) {
                        newest = Math.max(newest, Integer.parseInt(matcher.group(1)));
                    }
                }
            }
            if (newest < 0) {
                send(exchange, 404, "no package");
            } else {
                String host = exchange.getRequestHeaders().getFirst("Host");
                send(exchange, 200, "{\"versionCode\":" + newest + ",\"url\":\"http://" + host
                        + "/liangjiaju-" + newest + ".apk\"}");
            }
        } else {
            Path file = folder.resolve(path.substring(1)).normalize();
            if (method.equals("GET") && file.startsWith(folder) && Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            } else {
                send(exchange, 404, "not found");
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// A stand-in for the shop's server, which can't be had here (JDK only; it is not the shop's own code).
// It answers the app's API under any API domain path (/mapi/...) and serves the files of its folder:
//   POST .../upgeo.php      records the JSON body it gets: printed, and appended to upgeo.log in its folder
//   POST .../updatesoft.php answers the highest liangjiaju-<versionCode>.apk of its folder as the update
//                           (404 where there is none)
//   GET /<name>             serves that file of its folder; 404 where there is none
// It speaks HTTPS only, with the key of a PKCS12 keystore (password "changeit") that keytool makes where it
// is missing, for 127.0.0.1 (and localhost); a client trusts it with -Djavax.net.ssl.trustStore=<keystore>
// -Djavax.net.ssl.trustStorePassword=changeit.
// Start: java stubs/ShopServer.java [port, 0 for any free one; 8080] [folder; .] [keystore; <folder>/shop.p12]
// It prints "listening on 127.0.0.1:<port>" once it answers.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    private static final Pattern PACKAGE = Pattern.compile("liangjiaju-(\\d+)\\.apk");

    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws IOException, GeneralSecurityException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : ".").toAbsolutePath().normalize();
        Path keystore = args.length > 2 ? Paths.get(args[2]) : folder.resolve("shop.p12");
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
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

    private static SSLContext sslContext(Path keystore)
            throws IOException, GeneralSecurityException, InterruptedException {
        if (!Files.exists(keystore)) {
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            int exit = new ProcessBuilder(keytool, "-genkeypair", "-keystore", keystore.toString(),
                    "-storetype", "PKCS12", "-storepass", new String(PASSWORD), "-alias", "shop", "-keyalg", "RSA",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost", "-validity", "3650")
                    .inheritIO().start().waitFor();
            if (exit != 0) {
                throw new IOException("keytool failed: " + exit);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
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
                send(exchange, 200, "{\"versionCode\":" + newest + ",\"url\":\"https://" + host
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
